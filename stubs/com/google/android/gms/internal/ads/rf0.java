// Stand-in for an ads SDK internal interface (rf0) that ads.client.LiteVersionStub takes or returns
// but never calls.
package com.google.android.gms.internal.ads;

public interface rf0 {
}
