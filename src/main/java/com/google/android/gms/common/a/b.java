package com.google.android.gms.common.a;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.xe;

/**
 * Builds an a_2 from fields 1 to 4. Absent fields stay 0 or null, and the low 16 bits of each
 * header select the field.
 */
public final class b implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int safeStartPosition = xe.a(in);
        int version = 0;
        Uri uri = null;
        int fileStoragePath = 0;
        int cacheStoragePath = 0;

        while ( in.dataPosition() < safeStartPosition ) {
            int valueId = in.readInt();

            switch (65535 & valueId) {
                case 1:
                    version = xe.d(in, valueId);
                    break;
                case 2:
                    uri = xe.a(in, valueId, Uri.CREATOR);
                    break;
                case 3:
                    fileStoragePath = xe.d(in, valueId);
                    break;
                case 4:
                    cacheStoragePath = xe.d(in, valueId);
                    break;
                default: xe.b(in, valueId);
            }
        }

        xe.t(in, safeStartPosition);
        // The argument order matches field ids 1 to 4.
        return new a_2( version, uri, fileStoragePath, cacheStoragePath );
    }

    @Override
    public final Object[] newArray(int size) {
        return new a_2[size];
    }
}
