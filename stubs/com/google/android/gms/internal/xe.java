/*
 * Stand-in for com.google.android.gms.internal.xe, the Play services reader of the SafeParcel
 * field layout, which is not served here. Written from its callers, the creators
 * com.google.android.gms.cast.x and com.google.android.gms.common.a.b, under the names they call.
 *
 * Each field starts with a header int: the low 16 bits are the field id, the high 16 bits the
 * size of the field; a size of 0xFFFF means the size follows as an int. An object starts with
 * such a header too, whose size covers all of its fields.
 */
package com.google.android.gms.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class xe {

    /**
     * The size given by a header, read from the next int when the header says 0xFFFF.
     */
    private static int size(Parcel parcel, int header) {
        if ((header >>> 16) == 0xFFFF) {
            return parcel.readInt();
        }
        return header >>> 16;
    }

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int a(Parcel parcel) {
        int size = size(parcel, parcel.readInt());
        return parcel.dataPosition() + size;
    }

    /**
     * Reads an int field.
     */
    public static int d(Parcel parcel, int header) {
        size(parcel, header);
        return parcel.readInt();
    }

    /**
     * Reads a float field.
     */
    public static float g(Parcel parcel, int header) {
        size(parcel, header);
        return parcel.readFloat();
    }

    /**
     * Reads a string field; a field of size 0 is null.
     */
    public static String k(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /**
     * Reads a parcelable field with its creator; a field of size 0 is null.
     */
    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /**
     * Skips a field.
     */
    public static void b(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Checks that reading stopped exactly at the end position the object header gave.
     */
    public static void t(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }
}
