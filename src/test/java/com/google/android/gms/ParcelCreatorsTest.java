package com.google.android.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.cast.k;
import com.google.android.gms.cast.x;
import com.google.android.gms.common.a.a_2;
import com.google.android.gms.common.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parcels written in the SafeParcel layout: each field a header int (id in the low 16 bits, size
 * in the high 16 bits, 0xFFFF meaning an int size follows) and its value.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

    /**
     * Every field of k lands in its place, whatever the order on the wire; an unknown field in the
     * middle is skipped; the object header and the strings use the 0xFFFF size form.
     */
    @Test
    public void castCreatorReadsEachFieldAndSkipsUnknownOnes() {
        Parcel parcel = Parcel.obtain();
        int object = begin(parcel, 20293);
        parcel.writeInt((4 << 16) | 2);
        parcel.writeFloat(0.5f);
        for (int id = 3; id <= 9; id++) {
            writeInt(parcel, id, id * 10);
        }
        int name = begin(parcel, 10);
        parcel.writeString("Living room");
        end(parcel, name);
        writeInt(parcel, 99, 12345);
        writeInt(parcel, 12, 120);
        writeInt(parcel, 11, 110);
        int iface = begin(parcel, 13);
        parcel.writeString("usb");
        end(parcel, iface);
        end(parcel, object);
        parcel.setDataPosition(0);

        k value = (k) new x().createFromParcel(parcel);

        assertEquals(0.5f, value.fVol, 0f);
        assertEquals(30, value.devType);
        assertEquals(40, value.rssi);
        assertEquals(50, value.touchAuth);
        assertEquals(60, value.touchConfig);
        assertEquals(70, value.touchInputStatus);
        assertEquals(80, value.touchInputType);
        assertEquals(90, value.touchPads);
        assertEquals("Living room", value.deviceName);
        assertEquals(110, value.status);
        assertEquals(120, value.touchInputThread);
        assertEquals("usb", value.touchInputInterface);
        parcel.recycle();
    }

    /**
     * The Uri field is read by its own creator; a field absent from the parcel keeps its default.
     */
    @Test
    public void commonCreatorReadsAParcelableFieldAndLeavesAbsentOnesAtDefault() {
        Parcel parcel = Parcel.obtain();
        int object = begin(parcel, 20293);
        writeInt(parcel, 1, 3);
        int uri = begin(parcel, 2);
        Uri.writeToParcel(parcel, Uri.parse("content://files/1"));
        end(parcel, uri);
        writeInt(parcel, 3, 64);
        end(parcel, object);
        parcel.setDataPosition(0);

        a_2 value = (a_2) new b().createFromParcel(parcel);

        assertEquals(3, value.version);
        assertEquals(Uri.parse("content://files/1"), value.uri);
        assertEquals(64, value.fileStoragePath);
        assertEquals(0, value.cacheStoragePath);
        parcel.recycle();
    }

    /**
     * Writes an int field in the short form: its size, 4, in the header.
     */
    private static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    /**
     * Starts a field in the 0xFFFF form and returns where its size goes.
     */
    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
