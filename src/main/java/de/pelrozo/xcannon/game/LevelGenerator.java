/*
 * Generates a level in generate: midpoint displacement first shapes the ground under each castle
 * between two seeded ends, then the slopes from each castle edge to a seeded centre height, so all
 * five seeds must be set before their passes run. The height map is copied into a column BitGrid,
 * and buildCastle fills one tile layout per castle, which toTerrain turns into a mask of 8-pixel
 * blocks. findLowPoint places a headframe on each half of the open ground, and everything is
 * returned in one LevelData. Layout values are 0 empty, 1 solid, 2 cells with nothing above plus
 * cannon platforms, 3 the king's block, and 4 to 6 patches from growLedge.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;

// Generates the terrain height map and both castles for a level.
public abstract class LevelGenerator {
    /**
     * Builds a layout of width columns indexed [row][column], with pixel y growing with the row
     * index, then places cannons, king and flag and calls rebuild. Mirrored castles are laid out
     * in left-side orientation and flipped after the ledges, so every earlier step can ignore
     * mirroring.
     */
    private static Castle buildCastle(Point2D pos, int width, boolean mirrored) {
        // Rows are between four fifths of the width and the width, plus 4; width 20 gives 20..24
        // rows.
        int castleHeight = RandomUtil.randomInRange(width * 4 / 5, width * 5 / 5) + 4;
        Castle castle = new Castle(pos, width, castleHeight, mirrored);
        // The solid base fills rows below groundY, which lies a half to two thirds of the way up;
        // 24 rows give groundY in 12..16.
        int groundY = RandomUtil.randomInRange(castleHeight - castleHeight / 2, castleHeight - castleHeight / 3);
        for(int x=0; x<width; x++) {
            for(int y=0; y<groundY; y++) {
                (castle.getLayout())[y][x] = 1;
            }
        }
        // Clears a notch from row groundY downward; row groundY is already empty, so only
        // entranceY - 1 solid rows go, and an entranceY of 0 or 1 removes nothing. For groundY 12,
        // entranceY is 1..3.
        int entranceWidth = RandomUtil.randomInRange(width / 3, width * 3 / 4);
        int entranceY = RandomUtil.randomInRange(groundY * 1 / 8, groundY * 1 / 4);
        int entranceStartX = RandomUtil.randomInRange(0, width - entranceWidth);
        for(int x=entranceStartX; x < entranceStartX + entranceWidth; ++x) {
            for(int y=groundY; y>groundY-entranceY; --y) {
                (castle.getLayout())[y][x] = 0;
            }
        }
        Cannon cannon;
        // One cannon per 9-column region, and at least one; width 20 gives 2 cannons, in columns
        // 0..8 and 9..17.
        int maxCannonsPerRegion = Math.max(1, width / 9);
        for(int region=0; region<maxCannonsPerRegion; ++region) {
            int cannonWidth = RandomUtil.randomInRange(3, 5);
            // The upper bound keeps maxX = minX + cannonWidth inside the region: for region 0 and
            // width 5, minX is 0..3, so maxX is at most 8.
            int minX = RandomUtil.randomInRange(region * 9, (region + 1) * 9 - cannonWidth - 1);
            int maxX = minX + cannonWidth;
            int baseY = castle.getRows();
            // The platform row lies in the top quarter, clamped to rows - 2 so a row exists above
            // it; the columns below are made solid, and the platform row gets 2.
            int platformY = RandomUtil.randomInRange(baseY * 3 / 4, baseY - 1);
            if(platformY > baseY - 2) {
                platformY = baseY - 2;
            }
            for(int y=0; y<platformY+0; y++) {
                for(int x=minX; x<=maxX; ++x) {
                    (castle.getLayout())[y][x] = 1;
                }
            }
            for(int x=minX; x<=maxX; ++x) {
                (castle.getLayout())[platformY][x] = 2;
            }
            // The cannon's 12 by 9 pixel box starts at a random tile column from minX to maxX - 4,
            // times 8, with its base on the platform row.
            int initialX = (castle.getOrigin()).x + RandomUtil.randomInRange(minX, maxX - 3 - 1) * 8;
            int initialY = platformY * 8 + (castle.getOrigin()).y;
            Point2D platformPoint = new Point2D(initialX, initialY);
            Point2D cannonMax = new Point2D(initialX + 12, initialY + 9);
            cannon = new Cannon(platformPoint, cannonMax);
            (castle.getCannons()).add(cannon);
        }
        // The king's block is three columns near the middle, shifted by -2..2: solid over columns
        // minX-1..maxX+1 and rows 5..11, with value 3 in rows 6..9 of the inner columns, so the
        // layout needs at least 12 rows.
        int offset = RandomUtil.randomInRange(-2, 2);
        int mountainMinX = width / 2 - 1 + offset;
        int mountainMaxX = width / 2 + 1 + offset;
        for(int x=mountainMinX - 1; x<=mountainMaxX + 1; x++) {
            for(int y=5; y<=11; ++y) {
                (castle.getLayout())[y][x] = 1;
            }
        }
        for(int x=mountainMinX; x<=mountainMaxX; x++) {
            for(int y=6; y<=9; ++y) {
                (castle.getLayout())[y][x] = 3;
            }
        }
        // The king sits at the pixel position of the inner block's lower-left cell.
        Point2D kingPos = castle.toPixels(new Point2D(mountainMinX, 6));
        castle.king.x = kingPos.x;
        castle.king.y = kingPos.y;
        // Sets each non-empty cell whose upper neighbour is empty to 2, including the tops of the
        // cannon columns and of the king's frame; the top row has no row above and is skipped.
        for(int x=0; x<width; x++) {
            for(int y=0; y<castleHeight - 1; ++y) {
                if((castle.getLayout())[y][x] != 0 && (castle.getLayout())[y+1][x] == 0) {
                    (castle.getLayout())[y][x] = 2;
                }
            }
        }
        // Three patches of layers 4, 5 and 6, each at least two thirds of the width in cells; a
        // later patch needs neighbours of 1 or its own layer, so it never touches an earlier one.
        int ledgeMin = width * 2 / 3;
        growLedge(castle, ledgeMin, 4);
        growLedge(castle, ledgeMin + RandomUtil.randomInRange(0, 4), 5);
        growLedge(castle, width * 2 / 3 + RandomUtil.randomInRange(0, 4), 6);
        if(mirrored) {
            // Swapping columns x and width-1-x in every row flips the layout horizontally.
            for(int y=0; y<castleHeight; ++y) {
                for(int x=0; x<width / 2; x++) {
                    int tmp = (castle.getLayout())[y][x];
                    (castle.getLayout())[y][x] = (castle.getLayout())[y][width - x - 1];
                    (castle.getLayout())[y][width - x - 1] = tmp;
                }
            }
            // Mirrors the point 12 pixels right of king.x about the castle's pixel centre cx, then
            // steps back 12: with origin 0, pixel width 160 and king.x 72, cx is 80, rKing 84, and
            // king.x becomes 64. Cannons mirror their centre the same way and set pos.x 12 to its
            // left.
            int cx = castle.getOrigin().x + castle.getPixelWidth() / 2;
            int rKing = castle.king.x + 12;
            castle.king.x = cx - (rKing - cx) - 12;
            for(Cannon mirroredCannon : castle.getCannons()) {
                int rCannon = mirroredCannon.getPosCenter().x;
                mirroredCannon.getPosCenter().x = cx - (rCannon - cx);
                mirroredCannon.getPos().x = mirroredCannon.getPosCenter().x - 12;
            }
        }
        // Collects non-border cells that are non-empty, have empty space above and an empty side
        // neighbour, the ends of a top surface; the flag takes the one with the largest pixel y,
        // the first found on ties. They are found after the flip, so the flag needs no mirroring.
        ArrayList<Point2D> holes = new ArrayList<Point2D>();
        int[][] castleLayout = castle.getLayout();
        for(int y=1; y<castleHeight - 1; y++) {
            for(int x=1; x<width - 1; x++) {
                if(castleLayout[y][x] != 0 && castleLayout[y + 1][x] == 0 && (castleLayout[y][x - 1] == 0 || castleLayout[y][x + 1] == 0)) {
                    holes.add(castle.toPixels(new Point2D(x, y)));
                }
            }
        }
        // With no candidate the flag falls back to pixel (0, 0), not to the castle origin.
        if(holes.isEmpty()) {
            holes.add(new Point2D(0, 0));
        }
        Point2D deepest = holes.get(0);
        for(Point2D hole : holes) {
            if(hole.y > deepest.y) {
                deepest = hole;
            }
        }
        castle.flag.x = deepest.x;
        castle.flag.y = deepest.y;
        castle.rebuild();
        return castle;
    }

    /**
     * Picks a random 32-pixel window starting in [xmin, xmax - 32] and returns its start x with
     * the smallest height in it; if xmax - 32 <= xmin the window starts at xmin. For an 800-pixel
     * world with a 160-pixel left castle, the left window starts at 160..368, and the window must
     * end inside the array.
     */
    private static Point2D findLowPoint(int[] current, int xmin, int xmax) {
        Point2D result = new Point2D();
        xmin = RandomUtil.randomInRange(xmin, xmax - 32);
        int ymin = Integer.MAX_VALUE;
        for(int x=xmin; x<xmin+32; x++) {
            if(current[x] < ymin) {
                ymin = current[x];
            }
        }
        result.x = xmin;
        result.y = ymin;
        return result;
    }

    /**
     * Draws an 8 by 8 block for each cell of 1, and for 2 only on even columns, which alternates
     * the top row; values 0, 3 and 4..6 stay clear, so the king's block and kept patches are gaps
     * in the mask.
     */
    private static BitGrid toTerrain(Castle castle) {
        BitGrid result = new BitGrid(castle.getPixelWidth(), castle.getPixelHeight());
        int width = castle.getColumns();
        int height = castle.getRows();
        for(int y=0; y<height; ++y) {
            for(int x=0; x<width; ++x) {
                int cell = (castle.getLayout())[y][x];
                switch (cell) {
                    case 1:
                        result.setBlock8(x * 8, y * 8);
                        break;
                    case 2:
                        if (x % 2 == 0) {
                            result.setBlock8(x * 8, y * 8);
                        }
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Fills the array strictly between left and right, whose values must already be set: each
     * midpoint gets the average of its ends plus a random offset within ±(right - left) ×
     * roughness / 1000. The left half recurses while the loop carries on with the right half. For
     * 0..160 at roughness 60, index 80 gets the average ± 9.
     */
    private void midpointDisplace(int left, int right, int roughness, int[] array) {
        while(right > left + 1) {
            int mid = (left + right) / 2;
            int average = (array[left] + array[right]) / 2;
            // Once the spread rounds to 0 the range widens to 0..1, so short spans still vary by
            // up to one pixel.
            int spread = (right - left) * roughness / 1000;
            int min = -spread;
            int max = spread;
            if (max <= min) {
                max = min + 1;
            }
            array[mid] = average + RandomUtil.randomInRange(min, max);
            midpointDisplace(left, mid, roughness, array);
            left = mid;
        }
    }

    // Grows a patch of the given layer from a fully enclosed solid cell; the patch is undone unless it reaches the requested length.
    private static void growLedge(Castle castle, int length, int layer) {
        // A cell counts as enclosed only when all eight of these neighbours hold 1, or, while
        // growing, 1 or this layer.
        Point2D[] neighbors = new Point2D[]{new Point2D(-1, 0), new Point2D(1, 0), new Point2D(0, 1), new Point2D(0, -1), new Point2D(-1, 1), new Point2D(-1, -1), new Point2D(1, -1), new Point2D(1, 1)};
        int[][] layout = castle.getLayout();
        int rows = castle.getRows();
        int cols = castle.getColumns();
        ArrayList<Point2D> startPositions = new ArrayList<Point2D>();
        // Twenty random starts in the upper half come first, then a scan of every cell with x in
        // 2..cols-3 from row rows-2 down to row 5, so a start is still found when no random one
        // qualifies.
        for(int i=0; i<20; ++i) {
            startPositions.add(new Point2D(RandomUtil.randomInRange(2, cols - 2), RandomUtil.randomInRange(rows / 2, rows - 2)));
        }
        for(int y=rows-2; y>4; --y) {
            for(int x=2; x<cols-2; ++x) {
                startPositions.add(new Point2D(x, y));
            }
        }
        ArrayList<Point2D> current = new ArrayList<Point2D>();
        for(int i=0; i<startPositions.size(); i++) {
            Point2D startPos = new Point2D();
            startPos.y = (startPositions.get(i)).y;
            startPos.x = (startPositions.get(i)).x;

            if(layout[startPos.y][startPos.x] == 1) {
                boolean isInterior = true;

                for(Point2D nb : neighbors) {
                    int ny = nb.y + startPos.y;
                    int nx = nb.x + startPos.x;
                    if(layout[ny][nx] != 1) {
                        isInterior = false;
                        break;
                    }
                }
                if(isInterior) {
                    current.clear();
                    int created = 0;

                    // Grows upward one row per pass from the start column: left for up to length/3
                    // cells including the start column, then right for up to length/3 - 1, each
                    // side stopping at the first cell that isn't 1 or isn't enclosed. A row that
                    // adds nothing ends growth. With length 13, a row adds at most 4 + 3 = 7
                    // cells, so two rows are needed.
                    for(int y2=startPos.y; created<length && y2<rows; ++y2) {
                        int createdBefore = created;
                        for(int x2=0; x2<length/3; x2++) {
                            int xLeft = startPos.x - x2;
                            if(xLeft > 0 && created < length && layout[y2][xLeft] == 1) {
                                boolean canGrow = true;
                                for(Point2D nb : neighbors) {
                                    int ny = nb.y + y2;
                                    int nx = nb.x + xLeft;
                                    if(layout[ny][nx] != 1 && layout[ny][nx] != layer) {
                                        canGrow = false;
                                        break;
                                    }
                                }
                                if(canGrow) {
                                    layout[y2][xLeft] = layer;
                                    current.add(new Point2D(xLeft, y2));
                                    created++;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        for(int x2=1; x2<length/3; x2++) {
                            int xRight = startPos.x + x2;
                            if(xRight <= cols - 2 && created < length && layout[y2][xRight] == 1) {
                                boolean canGrow = true;
                                for(Point2D nb : neighbors) {
                                    int ny = nb.y + y2;
                                    int nx = nb.x + xRight;
                                    if(layout[ny][nx] != 1 && layout[ny][nx] != layer) {
                                        canGrow = false;
                                        break;
                                    }
                                }
                                if(canGrow) {
                                    layout[y2][xRight] = layer;
                                    current.add(new Point2D(xRight, y2));
                                    created++;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if(created == createdBefore) {
                            break;
                        }
                    }
                    // Reaching length keeps this patch and ends the search; otherwise the patch is
                    // reset to 1 and the next start is tried, so if no start reaches length the
                    // layout is unchanged.
                    if(created >= length) {
                        break;
                    }
                    for(Point2D tile : current) {
                        layout[tile.y][tile.x] = 1;
                    }
                }
            }
        }
    }

    /**
     * For a 100-tile world with a 20-tile left castle, the left ground spans pixels 0..160 and the
     * left slope 160..400. The castle grounds and the hill centre are seeded first because the
     * slope passes use heightmap[leftCastleBoundary], heightmap[hillCenter] and
     * heightmap[rightCastleBoundary] as their ends.
     */
    public LevelData generate(LevelParams level) {
        int[] heightmap = new int[level.getWorldWidth()];
        int hillCenter = level.getWorldWidth() / 2;
        int leftCastleBoundary = level.getLeftCastleWidth();
        int rightCastleBoundary = level.getWorldWidth() - level.getRightCastleWidth();
        // Each castle's ground starts at its ground tiles × 8 pixels, with a low roughness of 60.
        heightmap[leftCastleBoundary] = heightmap[0] = level.getLeftGroundHeight();
        midpointDisplace(0, leftCastleBoundary, 60, heightmap);
        heightmap[level.getWorldWidth() - 1] = heightmap[rightCastleBoundary] = level.getRightGroundHeight();
        midpointDisplace(rightCastleBoundary, level.getWorldWidth() - 1, 60, heightmap);
        // Centre height is hillTiles × 8. The left slope uses the level roughness, the right a
        // fixed 400.
        heightmap[hillCenter] = level.getHillHeight();
        midpointDisplace(leftCastleBoundary, hillCenter, level.getRoughness(), heightmap);
        midpointDisplace(hillCenter, rightCastleBoundary, 400, heightmap);
        // The grid is one pixel taller than the highest column so the peak fits, and each column's
        // height is then handed to setColumn.
        int width = heightmap.length;
        int height = 0;
        for(int x=0; x<width; x++) {
            if(heightmap[x] + 1 > height) {
                height = heightmap[x] + 1;
            }
        }
        BitGrid terrain = new BitGrid(width, height);
        for(int x=0; x<width; x++) {
            terrain.setColumn(x, heightmap[x]);
        }
        // Each castle's origin lies 32 pixels, 4 tiles, below the ground at its outer world edge,
        // and widths are passed in tiles.
        Castle leftCastle = buildCastle(new Point2D(0, heightmap[0] - 32), level.getLeftCastleSize(), false);
        Castle rightCastle = buildCastle(new Point2D(level.getWorldWidth() - level.getRightCastleWidth(), heightmap[heightmap.length - 1] - 32), level.getRightCastleSize(), true);
        BitGrid leftCastleTerrain = toTerrain(leftCastle);
        BitGrid rightCastleTerrain = toTerrain(rightCastle);
        // Each headframe takes a low 32-pixel window between its castle edge and the world centre.
        Point2D headframePosLeft = findLowPoint(heightmap, level.getLeftCastleWidth(), level.getWorldWidth() / 2);
        Point2D headframePosRight = findLowPoint(heightmap, level.getWorldWidth() / 2, level.getWorldWidth() - level.getRightCastleWidth());
        leftCastle.headframe.x = headframePosLeft.x;
        leftCastle.headframe.y = headframePosLeft.y;
        rightCastle.headframe.x = headframePosRight.x;
        rightCastle.headframe.y = headframePosRight.y;
        LevelData data = new LevelData(this);
        data.heights = heightmap;
        data.terrain = terrain;
        data.leftCastle = leftCastle;
        data.rightCastle = rightCastle;
        data.leftMask = leftCastleTerrain;
        data.rightMask = rightCastleTerrain;
        return data;
    }

}
