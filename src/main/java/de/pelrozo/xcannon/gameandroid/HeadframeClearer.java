/*
 * Makes a headframe's area transparent in a bitmap by walking two slanted edges row by row and
 * setting each pixel between them to 0x00000000. The shape is built from the same walkers that
 * GameRenderer uses in carveHeadframes.
 */
package de.pelrozo.xcannon.gameandroid;

import android.graphics.Bitmap;

import de.pelrozo.xcannon.game.Headframe;
import de.pelrozo.xcannon.game.LineWalker;

/**
 * Contains the code to remove an headframe from the terrain bitmap
 */
public final class HeadframeClearer {
	public static void clearHeadframe(Bitmap bitmap, Headframe headframe, float scale) {
		int hfx = (int) (headframe.x * scale);
		int hfy = (int) (headframe.y * scale);
		int hfw = (int) (32 * scale);
		int hfh = (int) (40 * scale);

		LineWalker lineWalkerLeft = new LineWalker(hfx, hfy, hfx + -hfh / 6, hfy + hfh * 3);
		LineWalker lineWalkerRight = new LineWalker(hfx + hfw, hfy, hfx + hfw + hfh / 6, hfy + hfh * 3);

		do {
			int y = lineWalkerLeft.getY();
			int xFrom = lineWalkerLeft.getX();
			int xTo = lineWalkerRight.getX();

			// The first row outside the bitmap ends the clearing.
			if (y >= 0 && xFrom >= 0 && y < bitmap.getHeight() && xTo < bitmap.getWidth()) {
				for (int x = xFrom; x <= xTo; ++x) {
					bitmap.setPixel(x, y, 0x00000000);
				}
			} else break;
		} while (lineWalkerLeft.step() && lineWalkerRight.step());
	}
}
