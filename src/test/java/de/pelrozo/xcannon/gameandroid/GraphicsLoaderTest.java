/*
 * Renders levels with Robolectric's native graphics and checks the bitmaps against the level's
 * grids. Every world size and fixed level type must give an 800x480 canvas that shows both
 * castles. Carving the ground, by a shot or by a headframe purchase, must reveal the terrain
 * bitmap on the canvas. World y grows upward from the bottom while bitmap rows grow downward, so
 * lookups go through pixel, which scales by canvas width over world width and flips y.
 */
package de.pelrozo.xcannon.gameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.BattleListener;
import de.pelrozo.xcannon.game.BitGrid;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.Headframe;
import de.pelrozo.xcannon.game.LevelParams;
import de.pelrozo.xcannon.game.Projectile;
import de.pelrozo.xcannon.game.RandomUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsLoaderTest {
	/**
	 * Canvas size in pixels, passed to LevelParams as the screen size.
	 */
	private static final int W = 800;
	private static final int H = 480;

	private static LevelParams params(long seed, GameInfo.WorldSize size, GameInfo.LevelType type) {
		// Seeded before the params are built, so the same arguments yield the same level.
		RandomUtil.setSeed(seed);
		GameInfo info = new GameInfo();
		info.mType = GameInfo.Type.SinglePlayer;
		info.mWorldSize = size;
		info.mLevelType = type;
		return new LevelParams(W, H, info);
	}

	/** The bitmap pixel at the centre of world pixel (x, y). */
	private static int pixel(Bitmap bitmap, float s, int x, int y) {
		// Samples the centre of the world pixel: with s = 1.25, world (10, 0) maps to bitmap (13,
		// 479).
		return bitmap.getPixel((int) ((x + .5f) * s), (int) (H - (y + .5f) * s));
	}

	private static void assertCastleShown(Castle castle, BitGrid mask, Bitmap bitmap, float s) {
		// the middle of an 8x8 block, so that scaling cannot reach past the mask
		for (int my = 4; my < mask.getHeight(); my += 8) {
			for (int mx = 4; mx < mask.getWidth(); mx += 8) {
				// Blocks whose world y is below zero fall outside the bitmap and are skipped; the
				// first solid block found decides the check.
				if (mask.isSet(mx, my) && castle.getOrigin().y + my >= 0) {
					assertEquals(castle.getColor(), pixel(bitmap, s, castle.getOrigin().x + mx, castle.getOrigin().y + my));
					return;
				}
			}
		}
		fail("castle mask is empty");
	}

	@Test
	public void everyWorldSizeAndLevelTypeBuilds() {
		for (GameInfo.WorldSize size : GameInfo.WorldSize.values()) {
			for (GameInfo.LevelType type : GameInfo.LevelType.values()) {
				// Random is skipped, so only concrete level types are built.
				if (type == GameInfo.LevelType.Random) continue;
				LevelParams params = params(11, size, type);
				GraphicsSet set = new GraphicsLoader(RuntimeEnvironment.getApplication().getResources()).load(params);
				assertEquals(W, set.canvasBitmap.getWidth());
				assertEquals(H, set.canvasBitmap.getHeight());
				float s = (float) W / params.getWorldWidth();
				int x = params.getWorldWidth() / 2;
				// The middle column is solid halfway down to its surface, and there the canvas
				// must differ from the bare terrain bitmap, since uncarved ground is drawn over
				// it.
				assertTrue(set.terrain.isSet(x, set.heights[x] / 2));
				assertNotEquals(pixel(set.terrainBitmap, s, x, set.heights[x] / 2), pixel(set.canvasBitmap, s, x, set.heights[x] / 2));
				assertCastleShown(set.leftCastle, set.leftMask, set.canvasBitmap, s);
				assertCastleShown(set.rightCastle, set.rightMask, set.canvasBitmap, s);
			}
		}
	}

	@Test
	public void carvingShowsTheTerrainBitmap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BattleListener listener = new BattleListener() {
			public void onIdle() {}
			public void onGameOver(int winnerIndex) {}
			public void onTurnAdvanced(int before, int after) {}
			public void onFired() {}
		};
		LevelParams params = params(5, GameInfo.WorldSize.Middle, GameInfo.LevelType.GrassyLand);
		// GameRenderer is a Battle, which is why its terrain field is later read through
		// Battle.class.
		GameRenderer renderer = new GameRenderer(params, new GameView(context, null), 1, listener);
		Bitmap canvas = renderer.getCanvasBitmap();
		Bitmap terrain = renderer.getTerrainBitmap();
		float s = (float) W / renderer.getHeights().length;

		// a shot: where it flies after its first hit, the canvas shows the terrain bitmap
		Bitmap before = canvas.copy(Bitmap.Config.ARGB_8888, false);
		Cannon cannon = (Cannon) renderer.getCurrentCastle().getCannons().get(0);
		cannon.setAngle(45);
		cannon.setPowder(40);
		// The first cannon of the current castle is set to angle 45 and powder 40, and fire must
		// accept the shot.
		assertTrue(renderer.fire(0));
		List<float[]> path = new ArrayList<float[]>();
		while (renderer.getProjectile() != null) {
			renderer.update();
			Projectile p = renderer.getProjectile();
			// Only positions after the projectile's first hit are kept, already scaled and flipped
			// into bitmap coordinates.
			if (p != null && p.hit) {
				path.add(new float[] { p.getExactX() * s, H - p.getExactY() * s });
			}
		}
		int opened = 0;
		for (float[] point : path) {
			int x = (int) point[0];
			int y = (int) point[1];
			// Every recorded point must show the terrain bitmap, and at least one must have looked
			// different before, so the shot really opened the ground.
			assertEquals(terrain.getPixel(x, y), canvas.getPixel(x, y));
			if (before.getPixel(x, y) != terrain.getPixel(x, y)) opened++;
		}
		assertTrue(opened > 0);

		// a headframe: its shaft leaves the grid and shows the terrain bitmap
		Field field = Battle.class.getDeclaredField("terrain");
		field.setAccessible(true);
		BitGrid grid = (BitGrid) field.get(renderer);
		Headframe headframe = renderer.getCastle(0).headframe;
		before = canvas.copy(Bitmap.Config.ARGB_8888, false);
		assertTrue(renderer.buy(Castle.Buyable.Headframe, 0));
		opened = 0;
		// The shaft spans 40 rows up from the headframe and the 30 columns inside its 32-pixel
		// width; each cell must be cleared in the grid and show the terrain bitmap.
		for (int y = headframe.y; y < headframe.y + 40; y++) {
			for (int x = headframe.x + 1; x < headframe.x + 31; x++) {
				assertFalse(grid.isSet(x, y));
				assertEquals(pixel(terrain, s, x, y), pixel(canvas, s, x, y));
				if (pixel(before, s, x, y) != pixel(terrain, s, x, y)) opened++;
			}
		}
		assertTrue(opened > 0);
	}
}
