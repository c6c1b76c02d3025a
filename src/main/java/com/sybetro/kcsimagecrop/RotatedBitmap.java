/*
 * Pairs a bitmap with a rotation in degrees and derives the rotated display size and a Matrix that
 * turns the bitmap about its centre into that size; buildMatrix takes its final shift from
 * getDisplayWidth and getDisplayHeight.
 */
package com.sybetro.kcsimagecrop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Only the constructor reduces modulo 360, so 450 becomes 90, while setRotation stores its
        // value unchanged.
        this.rotation = rotation % 360;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix buildMatrix() {
        Matrix m = new Matrix();
        if (bitmap == null || rotation == 0) return m;

        // Rotate around the bitmap centre, then move it into the rotated bounds.
        m.preTranslate(-(bitmap.getWidth()/2), -(bitmap.getHeight()/2));
        // For a 200x100 bitmap at 90 degrees, the matrix shifts by (-100,-50), rotates, then
        // shifts by (50,100), which is half the swapped 100x200 size.
        m.postRotate(rotation);
        m.postTranslate(getDisplayWidth()/2, getDisplayHeight()/2);
        return m;
    }

    public boolean isSideways() {
        // An odd count of quarter turns is sideways: 90 and 270 are, 180 is not.
        return ((rotation / 90) % 2) != 0;
    }

    public int getDisplayHeight() {

        if (bitmap == null ) return 0;

        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getDisplayWidth() {

        if (bitmap == null ) return 0;

        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }
    public void recycle() {
        if( this.bitmap != null ) {
            // Nulled after recycling so size queries return 0 and buildMatrix returns the
            // identity.
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
