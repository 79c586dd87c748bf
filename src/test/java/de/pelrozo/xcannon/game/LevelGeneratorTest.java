/*
 * Builds levels through TestBattle from fixed seeds and checks two things: generation repeats
 * exactly for a seed, and the terrain and both castles follow the generator's layout rules. The
 * second test sets the world size from seed % 3 and the two castle sizes from seed % 3 and (seed /
 * 3) % 3. Seeds 1 to 9 therefore cover every world size and every pairing of left and right castle
 * sizes. Castle layouts are read as grids of 8-pixel cells whose codes 0 to 6 are counted and
 * compared with the stores, mask, king, cannons and flag.
 */
package de.pelrozo.xcannon.game;

import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.GameInfo.CastleSize;
import de.pelrozo.xcannon.game.GameInfo.WorldSize;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelGeneratorTest {

    @Test
    public void theSameSeedGivesTheSameLevel() {
        // Two battles from seed 77 must match in heights, snapshot text and both layouts, while
        // seed 78 must give different heights.
        TestBattle a = TestBattle.create(77, 1), b = TestBattle.create(77, 1);
        assertArrayEquals(a.getHeights(), b.getHeights());
        assertEquals(a.snapshot(), b.snapshot());
        for (int i = 0; i < 2; i++) assertTrue(Arrays.deepEquals(a.getCastle(i).getLayout(), b.getCastle(i).getLayout()));
        assertFalse(Arrays.equals(a.getHeights(), TestBattle.create(78, 1).getHeights()));
    }

    @Test
    public void castlesHoldSlotsCannonsKingAndFlagWhereTheGeneratorPutsThem() {
        // Inclusive minimum and maximum column counts per CastleSize ordinal, and world widths per
        // WorldSize ordinal.
        int[][] widths = { { 20, 25 }, { 28, 32 }, { 34, 36 } };
        int[][] worlds = { { 640, 680 }, { 800, 864 }, { 960, 1040 } };
        for (int seed = 1; seed <= 9; seed++) {
            GameInfo info = new GameInfo();
            info.mRandomSeed = seed;
            info.mWorldSize = WorldSize.values()[seed % 3];
            info.mCastleSize = new CastleSize[] { CastleSize.values()[seed % 3], CastleSize.values()[(seed / 3) % 3] };
            TestBattle b = TestBattle.create(info);
            int[] h = b.getHeights();
            int w = h.length;
            assertTrue(w >= worlds[seed % 3][0] && w <= worlds[seed % 3][1]);
            for (int x = 0; x < w; x++) {
                // Each column must be solid at its surface height and at the bottom row, and empty
                // just above the surface unless the surface reaches the grid's top.
                assertTrue(b.terrain.isSet(x, h[x]) && b.terrain.isSet(x, 0));
                assertTrue(h[x] + 1 >= b.terrain.getHeight() || !b.terrain.isSet(x, h[x] + 1));
            }
            for (int i = 0; i < 2; i++) {
                String at = "seed " + seed + " castle " + i;
                Castle c = b.getCastle(i);
                int cols = c.getColumns(), rows = c.getRows(), ox = c.getOrigin().x, oy = c.getOrigin().y;
                int[][] l = c.getLayout();
                int[] size = widths[info.mCastleSize[i].ordinal()];
                assertTrue(at, cols >= size[0] && cols <= size[1]);
                // Rows follow from columns: with 20 columns, 20 * 4 / 5 + 4 = 20 up to 20 + 4 = 24
                // rows.
                assertTrue(at, rows >= cols * 4 / 5 + 4 && rows <= cols + 4);
                // Cells are 8 pixels wide, so the right castle starts cols * 8 pixels before the
                // world's end, and each castle sits 32 pixels below the ground height of its outer
                // edge column.
                assertEquals(at, i == 0 ? 0 : w - cols * 8, ox);
                assertEquals(at, h[i == 0 ? 0 : w - 1] - 32, oy);

                // full stores, one of each per slot of the layout; solid cells are solid in the mask
                int[] cells = new int[7];
                BitGrid mask = b.castleMasks[i];
                for (int y = 0; y < rows; y++) for (int x = 0; x < cols; x++) {
                    cells[l[y][x]]++;
                    // Code 1 is solid everywhere and code 2 only in even columns; the mask is
                    // probed inside each cell so that neighbouring cells cannot decide the sample.
                    boolean solid = l[y][x] == 1 || (l[y][x] == 2 && x % 2 == 0);
                    assertEquals(at, solid, mask.isSet(x * 8 + 3, y * 8 + 5));
                }
                assertTrue(at, cells[4] > 0 && cells[5] > 0 && cells[6] > 0);
                // Gold is 60 per code-6 cell, powder 100 per code-4 cell, and the ball count
                // equals the code-5 cells.
                assertEquals(at, cells[6] * 60, c.getGold());
                assertEquals(at, cells[4] * 100, c.getPowder());
                assertEquals(at, cells[5], c.getBalls().size());

                // the king on row 6 in the left column of a 3x4 block of 3s
                int kx = (c.king.x - ox) / 8, ky = (c.king.y - oy) / 8;
                assertEquals(at, 6, ky);
                assertEquals(at, 12, cells[3]);
                for (int y = 6; y <= 9; y++) for (int x = kx; x <= kx + 2; x++) assertEquals(at, 3, l[y][x]);

                // one cannon per 9 columns, each standing on its platform with room above
                assertEquals(at, Math.max(1, cols / 9), c.getCannons().size());
                for (Object o : c.getCannons()) {
                    Cannon k = (Cannon) o;
                    // The cell column comes from the cannon's centre, 12 pixels right of its
                    // position; its own row must be a code-2 platform and the next row up empty.
                    int cx = (k.getPosCenter().x - ox) / 8, cy = (k.getPos().y - oy) / 8;
                    assertEquals(at, k.getPos().x + 12, k.getPosCenter().x);
                    assertEquals(at, 0, (k.getPos().x - ox) % 8); // on whole tiles, mirrored or not
                    assertEquals(at, 2, l[cy][cx]);
                    assertEquals(at, 0, l[cy + 1][cx]);
                    assertEquals(at, 45, k.getAngle());
                }

                // the flag on a ledge open above and to one side
                int fx = (c.flag.x - ox) / 8, fy = (c.flag.y - oy) / 8;
                // The flag cell is non-empty, with an empty cell above it and at least one empty
                // neighbour to the left or right.
                assertTrue(at, l[fy][fx] != 0 && l[fy + 1][fx] == 0 && (l[fy][fx - 1] == 0 || l[fy][fx + 1] == 0));

                // the headframe at the lowest point of a 32 pixel window on its side of the middle
                int hx = c.headframe.x;
                // Left headframes lie between the castle's right edge and 32 pixels short of the
                // middle, and right ones between the middle and 32 pixels short of the castle, so
                // the whole window stays clear of both.
                assertTrue(at, i == 0 ? hx >= cols * 8 && hx <= w / 2 - 32 : hx >= w / 2 && hx <= w - cols * 8 - 32);
                int low = Integer.MAX_VALUE;
                // The headframe's y must equal the lowest ground height within its 32 columns.
                for (int x = hx; x < hx + 32; x++) low = Math.min(low, h[x]);
                assertEquals(at, low, c.headframe.y);
            }
        }
    }
}
