// Stand-in for an ads SDK internal interface (gf0) that ads.client.LiteVersionStub takes or returns
// but never calls.
package com.google.android.gms.internal.ads;

public interface gf0 {
}
