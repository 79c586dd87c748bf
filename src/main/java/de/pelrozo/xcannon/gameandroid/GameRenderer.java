/*
 * Runs a Battle on Android. The constructor loads a level's graphics into the inherited terrain,
 * heights, castles and masks, and each tick asks the view to draw this game. The terrain bitmap
 * serves as the source image and the canvas bitmap is drawn onto. Each reported collision paints a
 * terrain-textured stroke along the projectile's last step. Carving headframes copies terrain
 * pixels back under each pending headframe before the base logic runs.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import de.pelrozo.xcannon.GameSettings;
import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.BattleListener;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Headframe;
import de.pelrozo.xcannon.game.LevelParams;
import de.pelrozo.xcannon.game.LineWalker;
import de.pelrozo.xcannon.game.Projectile;

public final class GameRenderer extends Battle {
	private Bitmap terrainBitmap = null;
	private Bitmap canvasBitmap = null;

	private Paint linePaint = null;
	private Canvas canvas = null;
	private boolean strokeSet = false;

	private GameView view;

	public GameRenderer(LevelParams levelParams, GameView view, int shotsPerTurn, BattleListener battleListener) {
		super(shotsPerTurn, battleListener);
		this.view = view;

		Resources res = view.getResources();
		GameSettings settings = new GameSettings(view.getContext());

		GraphicsLoader loader = new GraphicsLoader(res);
		GraphicsSet set = loader.load(levelParams);
		terrainBitmap = set.terrainBitmap;
		canvasBitmap = set.canvasBitmap;
		heights = set.heights;
		terrain = set.terrain;
		castles[0] = set.leftCastle;
		castles[1] = set.rightCastle;
		castleMasks[0] = set.leftMask;
		castleMasks[1] = set.rightMask;

		// A null context, used when the sound setting is off, makes the SoundPlayer load and play
		// nothing.
		effectFactory = new SoundPlayer(effects, (settings.isSimSound() ? view.getContext() : null));

		linePaint = new Paint();
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		// Strokes take their pixels from the terrain bitmap, tiled horizontally and mirrored
		// vertically, so collision lines paint terrain texture into the canvas.
		linePaint.setShader(new BitmapShader(terrainBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR));
		canvas = new Canvas(canvasBitmap);
	}

	/**
	 * bitmap.width / world.width
	 */
	private float pixelScale() {
		// For example, a 1024 pixel wide bitmap over a terrain 4096 wide gives a scale of 0.25.
		return ((float) terrainBitmap.getWidth() / (float) terrain.getWidth());
	}

	@Override
	public final void onTick() {
		view.drawGame(this);
	}

	@Override
	protected final boolean resolveCollisions() {
		boolean ret = super.resolveCollisions();
		if (ret) {
			float scale = pixelScale();

			// the stroke width is set once, on the first collision
			if (!strokeSet) {
				linePaint.setStrokeWidth(2 * Projectile.getRadius() * scale);
				strokeSet = true;
			}
			float x0 = projectile.getExactX() * scale;
			float y0 = projectile.getExactY() * scale;
			float x1 = projectile.getExactPrevX() * scale;
			float y1 = projectile.getExactPrevY() * scale;

			// World y grows upward while bitmap y grows downward, so both y values are flipped
			// against the bitmap height.
			y0 = terrainBitmap.getHeight() - y0;
			y1 = terrainBitmap.getHeight() - y1;

			canvas.drawLine(x0, y0, x1, y1, linePaint);
			canvas.drawLine(x1 - 1 * scale, y1, x1 + 1 * scale, y1, linePaint);
		}
		return ret;
	}

	@Override
	public final void carveHeadframes() {

		// copy the terrain pixels below each headframe into the canvas bitmap
		for (int i = 0; i < 2; ++i) {
			Castle castle = getCastle(i);
			Headframe headframe = castle.headframe;

			if (headframe.isMustBeBuild() && !headframe.hasTower()) {
				float scale = pixelScale();
				int hfx = (int) (headframe.x * scale);
				int hfy = (int) (headframe.y * scale);
				int hfw = (int) (32 * scale);
				int hfh = (int) (40 * scale);

				// The walkers trace two slanted edges from the headframe's corners to hfy plus
				// three headframe heights, each leaning out by a sixth of that height; at scale 1,
				// hfh=40 gives 6 pixels and 120 rows.
				LineWalker lineWalkerLeft = new LineWalker(hfx, hfy, hfx + -hfh / 6, hfy + hfh * 3);
				LineWalker lineWalkerRight = new LineWalker(hfx + hfw, hfy, hfx + hfw + hfh / 6, hfy + hfh * 3);

				int bitmapHeight = canvasBitmap.getHeight();

				do {
					int y = lineWalkerLeft.getY();
					int xFrom = lineWalkerLeft.getX();
					int xTo = lineWalkerRight.getX();

					// The first row outside the canvas bitmap ends the walk for this headframe
					// instead of being skipped.
					if (y >= 0 && xFrom >= 0 && y < canvasBitmap.getHeight() && xTo < canvasBitmap.getWidth()) {

						
						for (int x = xFrom; x <= xTo; ++x) {					
							int pixel = terrainBitmap.getPixel(x, bitmapHeight - y);
							canvasBitmap.setPixel(x, bitmapHeight - y, pixel);
						}
					} else {

						break;
					}
				} while (lineWalkerLeft.step() && lineWalkerRight.step());
			}
		}

		super.carveHeadframes();
	}

	public final Bitmap getCanvasBitmap() {
		return canvasBitmap;
	}

	public final Bitmap getTerrainBitmap() {
		return terrainBitmap;
	}
}
