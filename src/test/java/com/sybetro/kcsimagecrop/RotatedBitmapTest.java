/*
 * Checks RotatedBitmap's display size and the matrix it builds, using a 200 by 100 bitmap turned
 * by 0, 90 and 180 degrees, and again after recycle.
 */
package com.sybetro.kcsimagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotatedBitmapTest {

    /**
     * JUnit makes a new instance for each test, so the recycle in one test leaves the other tests'
     * bitmap untouched.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    /**
     * A quarter turn swaps width and height, and the matrix turns the bitmap into exactly those
     * bounds.
     */
    @Test
    public void quarterTurnSwapsTheDisplaySizeAndFitsTheMatrix() {
        RotatedBitmap rotated = new RotatedBitmap(bitmap, 90);
        assertEquals(100, rotated.getDisplayWidth());
        assertEquals(200, rotated.getDisplayHeight());

        float[] corner = { 0, 0 };
        rotated.buildMatrix().mapPoints(corner);
        // A rotation about the origin alone would leave (0, 0) fixed. Its landing at (100, 0)
        // shows the matrix also shifts by the bitmap's height of 100, so the result lies in
        // positive coordinates.
        assertEquals(100f, corner[0], 0.001f);
        assertEquals(0f, corner[1], 0.001f);
        RectF bounds = new RectF(0, 0, 200, 100);
        rotated.buildMatrix().mapRect(bounds);
        // The rotated 200 by 100 rectangle must fill exactly 0..100 by 0..200, with no offset.
        assertEquals(new RectF(0, 0, 100, 200), bounds);
    }

    /**
     * A half turn keeps the size; its matrix maps the top-left corner to the bottom-right one.
     */
    @Test
    public void halfTurnKeepsTheSizeAndFlipsTheCorners() {
        RotatedBitmap rotated = new RotatedBitmap(bitmap, 180);
        assertEquals(200, rotated.getDisplayWidth());
        assertEquals(100, rotated.getDisplayHeight());

        float[] corner = { 0, 0 };
        rotated.buildMatrix().mapPoints(corner);
        // A half turn sends (0, 0) to (0, 0), and the shift by the full size of 200 by 100 moves
        // it to the opposite corner.
        assertEquals(200f, corner[0], 0.001f);
        assertEquals(100f, corner[1], 0.001f);
    }

    /**
     * No turn, or no bitmap after recycle, gives the identity matrix; a recycled bitmap shows as
     * 0 by 0.
     */
    @Test
    public void noTurnOrNoBitmapGivesIdentity() {
        assertTrue(new RotatedBitmap(bitmap, 0).buildMatrix().isIdentity());

        RotatedBitmap rotated = new RotatedBitmap(bitmap, 90);
        rotated.recycle();
        assertTrue(rotated.buildMatrix().isIdentity());
        // After recycle the display size is 0 by 0 even though the turn is still 90.
        assertEquals(0, rotated.getDisplayWidth());
        assertEquals(0, rotated.getDisplayHeight());
    }
}
