/*
 * Writes parcels by hand with SafeParcelWriter and checks that two creators read each field back
 * into the right member. Each test follows the same order: obtain the parcel, begin the header,
 * write the fields, finish the header, rewind, create, assert, recycle. finishObjectHeader has to
 * come after every field, because it closes the object the creator reads up to.
 */
package com.google.android.gms;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.cast.k;
import com.google.android.gms.cast.x;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.images.WebImageParcelCreator;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parcels written by Play services' own SafeParcelWriter, and read by the creators.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

    /**
     * Every field of k lands in its place, whatever the order on the wire; an unknown field in the
     * middle is skipped.
     */
    @Test
    public void castCreatorReadsEachFieldAndSkipsUnknownOnes() {
        Parcel parcel = Parcel.obtain();
        int object = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeFloat(parcel, 2, 0.5f);
        // Ids 3 to 9 each carry ten times their id, so each assertion shows which id a member was
        // read from; for example, id 3 gives 30 and id 9 gives 90.
        for (int id = 3; id <= 9; id++) {
            SafeParcelWriter.writeInt(parcel, id, id * 10);
        }
        SafeParcelWriter.writeString(parcel, 10, "Living room", false);
        // Id 99 sits between known fields. The creator has to skip it by its length and still find
        // ids 12 and 11 after it.
        SafeParcelWriter.writeInt(parcel, 99, 12345);
        // Id 12 comes before 11, which shows fields are matched by id and not by position.
        SafeParcelWriter.writeInt(parcel, 12, 120);
        SafeParcelWriter.writeInt(parcel, 11, 110);
        SafeParcelWriter.writeString(parcel, 13, "usb", false);
        SafeParcelWriter.finishObjectHeader(parcel, object);
        // Rewinds so the creator starts reading at the header.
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
    public void webImageCreatorReadsAParcelableFieldAndLeavesAbsentOnesAtDefault() {
        Parcel parcel = Parcel.obtain();
        int object = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        // The Uri goes in as a nested Parcelable, so reading it back checks that the creator hands
        // that field to the Uri creator.
        SafeParcelWriter.writeParcelable(parcel, 2, Uri.parse("content://files/1"), 0, false);
        // Only the width is written; no height field follows, so getHeight() has to return 0.
        SafeParcelWriter.writeInt(parcel, 3, 64);
        SafeParcelWriter.finishObjectHeader(parcel, object);
        parcel.setDataPosition(0);

        WebImage value = (WebImage) new WebImageParcelCreator().createFromParcel(parcel);

        assertEquals(Uri.parse("content://files/1"), value.getUrl());
        assertEquals(64, value.getWidth());
        assertEquals(0, value.getHeight());
        parcel.recycle();
    }
}
