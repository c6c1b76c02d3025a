package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator class used to unpack Parcels into k objects.
 */
public final class x implements Parcelable.Creator {

    /* Creates a k object from a Parcel.
     *
     * @return A new k object built from the fields read from the Parcel.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these zero or null defaults.
        float fVol = 0.0F;
        int safeDataPosition = SafeParcelReader.validateObjectHeader(parcel);
        String deviceName = null;

        int devType = 0;
        int rssi = 0;
        int touchAuth = 0;
        int touchConfig = 0;
        int touchInputStatus = 0;
        int touchInputType = 0;
        int touchPads = 0;
        int status = 0;
        int touchInputThread = 0;
        String touchInputInterface = null;


        // Reads field headers until the parcel position reaches the value from validateObjectHeader.
        while ( parcel.dataPosition() < safeDataPosition ) {
            int nextField = parcel.readInt();

            // The field id is the low 16 bits of the header; for example, 0x0004000A & 0xFFFF
            // gives 10, which is deviceName.
            switch ( 65535 & nextField ) {
                case 2:
                    fVol = SafeParcelReader.readFloat(parcel, nextField);
                    break;
                case 3:
                    devType = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 4:
                    rssi = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 5:
                    touchAuth = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 6:
                    touchConfig = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 7:
                    touchInputStatus = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 8:
                    touchInputType = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 9:
                    touchPads = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 10:
                    deviceName = SafeParcelReader.createString(parcel, nextField);
                    break;
                case 11:
                    status = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 12:
                    touchInputThread = SafeParcelReader.readInt(parcel, nextField);
                    break;
                case 13:
                    touchInputInterface = SafeParcelReader.createString(parcel, nextField);
                    break;
                // Any id not listed goes to skipUnknownField, so an unknown field does not fail the read.
                default: SafeParcelReader.skipUnknownField(parcel, nextField);
            }

        }

        SafeParcelReader.ensureAtEnd(parcel, safeDataPosition);
        // The arguments follow field id order 2 through 13. Most are ints, so swapping two of them
        // would still compile but pass the wrong values.
        return new k(fVol, devType, rssi, touchAuth, touchConfig, touchInputStatus, touchInputType, touchPads, deviceName, status, touchInputThread, touchInputInterface);
    }

    /**
     * Creates an array of k objects of the specified size.
     *
     * @return An array of the given size, filled with nulls.
     */
    @Override
    public final Object[] newArray(int i) {
        return new k[i];
    }

}
