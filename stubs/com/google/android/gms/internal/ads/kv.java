// Stand-in for one of the ads SDK's internal client components (kv), which ads.client.ClientComponents
// makes once and hands out; the project's code calls nothing on it.
package com.google.android.gms.internal.ads;

public final class kv {
}
