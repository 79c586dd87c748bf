package de.pelrozo.xcannon.gameandroid;

import android.graphics.Bitmap;

import de.pelrozo.xcannon.game.LevelData;
import de.pelrozo.xcannon.game.LevelGenerator;

/**
 * A generated level with its two screen-sized bitmaps: canvasBitmap shows the level as the player
 * sees it, terrainBitmap the same scene without terrain and castles, which is what holes show.
 */
public class GraphicsSet extends LevelData {
	public Bitmap canvasBitmap;
	public Bitmap terrainBitmap;

	public GraphicsSet(LevelGenerator generator) {
		super(generator);
	}
}
