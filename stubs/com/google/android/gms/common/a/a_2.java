/*
 * Stand-in for com.google.android.gms.common.a.a_2, the Play services value that the first
 * commit's creator com.google.android.gms.common.a.b builds; Play services is not served here. It
 * holds the fields b reads, in field id order 1 to 4.
 */
package com.google.android.gms.common.a;

import android.net.Uri;

public class a_2 {

    public final int version;
    public final Uri uri;
    public final int fileStoragePath;
    public final int cacheStoragePath;

    public a_2(int version, Uri uri, int fileStoragePath, int cacheStoragePath) {
        this.version = version;
        this.uri = uri;
        this.fileStoragePath = fileStoragePath;
        this.cacheStoragePath = cacheStoragePath;
    }
}
