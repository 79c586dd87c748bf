/*
 * Holds two bitmaps in public mutable fields, both null until assigned.
 */
package de.pelrozo.xcannon.gameandroid;

import android.graphics.Bitmap;

public final class BitmapPair {
	public Bitmap primary;
	public Bitmap secondary;

	public BitmapPair() {}
}
