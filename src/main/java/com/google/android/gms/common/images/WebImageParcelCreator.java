/*
 * Rebuilds a WebImage from a Parcel written in the SafeParcel layout. A header gives the position
 * where the object ends, and then tagged fields are read one at a time until that position. The
 * constructor is called with whatever values were found. Field ids that are not recognised are
 * skipped, so a writer with extra fields can still be read.
 */
package com.google.android.gms.common.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Builds a WebImage from fields 1 to 4. Absent fields stay 0 or null, and the low 16 bits of each
 * header select the field.
 */
public final class WebImageParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // The returned position marks where this object's data ends, and it bounds the loop below.
        int safeStartPosition = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        Uri uri = null;
        int width = 0;
        int height = 0;

        while ( in.dataPosition() < safeStartPosition ) {
            // Each field header packs its id in the low bits, and the SafeParcelReader calls also
            // take it to find the field's size.
            int valueId = in.readInt();

            switch (65535 & valueId) {
                case 1:
                    version = SafeParcelReader.readInt(in, valueId);
                    break;
                case 2:
                    uri = SafeParcelReader.createParcelable(in, valueId, Uri.CREATOR);
                    break;
                case 3:
                    width = SafeParcelReader.readInt(in, valueId);
                    break;
                case 4:
                    height = SafeParcelReader.readInt(in, valueId);
                    break;
                // Skipping moves past the field's payload, so the next readInt lands on a header
                // again.
                default: SafeParcelReader.skipUnknownField(in, valueId);
            }
        }

        // Checks that reading stopped exactly at the object's end before anything is built.
        SafeParcelReader.ensureAtEnd(in, safeStartPosition);
        // The argument order matches field ids 1 to 4.
        return new WebImage( version, uri, width, height );
    }

    @Override
    public final Object[] newArray(int size) {
        return new WebImage[size];
    }
}
