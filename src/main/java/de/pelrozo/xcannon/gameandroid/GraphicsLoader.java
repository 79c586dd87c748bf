package de.pelrozo.xcannon.gameandroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import de.pelrozo.xcannon.game.BitGrid;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.LevelData;
import de.pelrozo.xcannon.game.LevelGenerator;
import de.pelrozo.xcannon.game.LevelParams;

/**
 * Generates a level and draws it into two bitmaps of the screen's size. World (x, y) lies at
 * bitmap (x * s, height - y * s), with s = screen width / world width. Nothing here draws random
 * numbers, so the level is the same on every screen.
 */
public final class GraphicsLoader extends LevelGenerator {
	private final Resources res;
	private final Paint gridPaint = new Paint();

	public GraphicsLoader(Resources res) {
		this.res = res;
		gridPaint.setFilterBitmap(false);
	}

	public GraphicsSet load(LevelParams params) {
		LevelData level = generate(params);
		GraphicsSet set = new GraphicsSet(this);
		set.heights = level.heights;
		set.terrain = level.terrain;
		set.leftCastle = level.leftCastle;
		set.rightCastle = level.rightCastle;
		set.leftMask = level.leftMask;
		set.rightMask = level.rightMask;

		int w = params.getScreenWidth();
		int h = params.getScreenHeight();
		float s = (float) w / params.getWorldWidth();
		LevelTextures textures = new LevelTextures(params.getLevelType());

		// What a hole shows: the backdrop with the surface layer and the decoration.
		set.terrainBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(set.terrainBitmap);
		canvas.drawPaint(texturePaint(textures.backgroundRes, s));
		drawSurface(canvas, params, set.heights, textures, s, h);

		set.canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(set.canvasBitmap);
		canvas.drawPaint(texturePaint(textures.backgroundRes, s));
		// The terrain grid in black, then the tile over the black pixels only.
		canvas.saveLayer(null, null);
		drawGrid(canvas, set.terrain, 0, 0, 0xFF000000, s, h);
		Paint tilePaint = texturePaint(textures.tileRes, s);
		tilePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawPaint(tilePaint);
		canvas.restore();
		drawSurface(canvas, params, set.heights, textures, s, h);
		drawCastle(canvas, set.leftCastle, set.leftMask, s, h);
		drawCastle(canvas, set.rightCastle, set.rightMask, s, h);
		return set;
	}

	/**
	 * A paint that repeats the drawable, one texture pixel per world pixel.
	 */
	private Paint texturePaint(int resource, float s) {
		BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(res, resource), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix matrix = new Matrix();
		matrix.setScale(s, s);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint();
		paint.setShader(shader);
		return paint;
	}

	/**
	 * The layer runs down from the top of each column; the decoration stands on the ground every
	 * 128 world pixels between the castles.
	 */
	private void drawSurface(Canvas canvas, LevelParams params, int[] heights, LevelTextures textures, float s, int h) {
		Bitmap layer = BitmapFactory.decodeResource(res, textures.layerRes);
		Rect src = new Rect();
		RectF dst = new RectF();
		for (int x = 0; x < heights.length; x++) {
			float top = h - (heights[x] + 1) * s;
			int lx = x % layer.getWidth();
			src.set(lx, 0, lx + 1, layer.getHeight());
			dst.set(x * s, top, (x + 1) * s, top + layer.getHeight() * s);
			canvas.drawBitmap(layer, src, dst, gridPaint);
		}
		Bitmap decor = BitmapFactory.decodeResource(res, textures.decorRes);
		int end = params.getWorldWidth() - params.getRightCastleWidth() - decor.getWidth();
		for (int x = params.getLeftCastleWidth() + 64; x < end; x += 128) {
			float bottom = h - (heights[x] + 1) * s;
			dst.set(x * s, bottom - decor.getHeight() * s, (x + decor.getWidth()) * s, bottom);
			canvas.drawBitmap(decor, null, dst, gridPaint);
		}
	}

	private void drawCastle(Canvas canvas, Castle castle, BitGrid mask, float s, int h) {
		drawGrid(canvas, mask, castle.getOrigin().x, castle.getOrigin().y, castle.getColor(), s, h);
	}

	/**
	 * Draws the set bits of the grid in one colour; grid (gx, gy) is world (ox + gx, oy + gy).
	 */
	private void drawGrid(Canvas canvas, BitGrid grid, int ox, int oy, int color, float s, int h) {
		int gw = grid.getWidth();
		int gh = grid.getHeight();
		int[] pixels = new int[gw * gh];
		for (int y = 0; y < gh; y++) {
			for (int x = 0; x < gw; x++) {
				if (grid.isSet(x, y)) {
					// bitmap rows grow downward
					pixels[(gh - 1 - y) * gw + x] = color;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, gw, gh, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.setScale(s, s);
		matrix.postTranslate(ox * s, h - (oy + gh) * s);
		canvas.drawBitmap(bitmap, matrix, gridPaint);
	}
}
