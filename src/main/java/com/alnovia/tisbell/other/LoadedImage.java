/*
 * Holds one Bitmap, set by the package-private constructor and read back through getBitmap.
 */
package com.alnovia.tisbell.other;

import android.graphics.Bitmap;

public class LoadedImage {
    LoadedImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }
 
    public Bitmap getBitmap() {
        return mBitmap;
    }
 
    Bitmap mBitmap;
}
