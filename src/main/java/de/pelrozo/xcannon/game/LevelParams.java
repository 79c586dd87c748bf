/*
 * Rolls the random parameters of one level from the game settings: world width, terrain type, hill
 * height and slope roughness, both castle sizes and their ground heights, all kept in tiles and
 * read by LevelGenerator through the pixel getters. Every draw happens once in the constructor and
 * no setters exist, so the values stay fixed afterwards. The draws go through RandomUtil's shared
 * generator, so their order here decides the outcome for a given seed.
 */
package de.pelrozo.xcannon.game;

/**
 * Sizes are in 8-pixel tiles, and the width and height getters multiply by 8. A Middle world has
 * 100..108 tiles, which is 800..864 pixels.
 */
public final class LevelParams {
    private final int screenHeight;
    private final int screenWidth;
    private int worldTiles;
    private GameInfo.LevelType levelType;
    private int hillTiles;
    private int roughness;
    private int leftGroundTiles;
    private int rightGroundTiles;
    private int leftCastleSize;
    private int rightCastleSize;

    public LevelParams(int screenWidth, int screenHeight, GameInfo gameInfo) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Unlisted world sizes fall through to the Middle range; Small is 80..85 tiles and Big
        // 120..130, both ends inclusive.
        switch (gameInfo.mWorldSize) {
            case Small:
                worldTiles = RandomUtil.randomInRange(80, 85);
                break;
            default:
            case Middle:
                worldTiles = RandomUtil.randomInRange(100, 108);
                break;
            case Big:
                worldTiles = RandomUtil.randomInRange(120, 130);
                break;
        }
        levelType = gameInfo.mLevelType;
        // A Random type is replaced by a constant drawn from index 1 to the last, so index 0 is
        // never chosen.
        if (levelType == GameInfo.LevelType.Random) {
            GameInfo.LevelType[] items = GameInfo.LevelType.values();
            levelType = items[RandomUtil.randomInRange(1, items.length -1)];
        }
        // Unlisted types use the GrassyLand ranges. For 100 tiles, both deserts get a hill of
        // 25..33 tiles with roughness 100..150, and RockyMountains 50..60 with 500..800.
        switch (levelType) {
            default:
            case GrassyLand:
                // hillTiles sets the world-centre height through getHillHeight. For 100 tiles that
                // is 25..50, or 200..400 pixels.
                hillTiles = RandomUtil.randomInRange(worldTiles / 4, worldTiles / 2);
                roughness = RandomUtil.randomInRange(350, 420);
                break;
            case SandDesert:
            case RockyDesert:
                hillTiles = RandomUtil.randomInRange(worldTiles / 4, worldTiles / 3);
                roughness = RandomUtil.randomInRange(100, 150);
                break;
            case RockyMountains:
                hillTiles = RandomUtil.randomInRange(worldTiles / 2, worldTiles * 3 / 5);
                roughness = RandomUtil.randomInRange(500, 800);
                break;
        }
        // Index 0 of mCastleSize sets the left castle and index 1 the right; unlisted sizes get
        // the Normal range of 20..25 tiles.
        for (int i = 0; i < 2; i++) {
            int castleSize;
            switch (gameInfo.mCastleSize[i]) {
                case Normal:
                default:
                    castleSize = RandomUtil.randomInRange(20, 25);
                    break;
                case Big:
                    castleSize = RandomUtil.randomInRange(28, 32);
                    break;
                case Huge:
                    castleSize = RandomUtil.randomInRange(34, 36);
                    break;
            }
            if (i == 0) {
                leftCastleSize = castleSize;
            } else {
                rightCastleSize = castleSize;
            }
        }

        // Via get*GroundHeight these set each castle's ground height. A size-20 castle gets
        // 2..10, which is 16..80 pixels.
        if (gameInfo.mWorldSize == GameInfo.WorldSize.Small) {
            leftGroundTiles = 2;
            rightGroundTiles = 2;
        } else {
            leftGroundTiles = RandomUtil.randomInRange(2, leftCastleSize / 2);
            rightGroundTiles = RandomUtil.randomInRange(2, rightCastleSize / 2);
        }
    }

    public final int getWorldTiles() {
        return worldTiles;
    }

    public final int getWorldWidth() {
        return worldTiles * 8;
    }

    public final int getHillTiles() {
        return hillTiles;
    }

    public final int getLeftGroundHeight() {
        return leftGroundTiles*8;
    }

    public final int getRightGroundHeight() {
        return rightGroundTiles*8;
    }

    public final int getHillHeight() {
        return hillTiles*8;
    }

    public final int getLeftCastleSize() {
        return leftCastleSize;
    }

    public final int getLeftCastleWidth() {
        return leftCastleSize*8;
    }

    public final int getRightCastleSize () {
        return rightCastleSize;
    }

    public final int getRightCastleWidth () {
        return rightCastleSize*8;
    }

    /**
     * Screen size is only stored and returned; nothing here is derived from it.
     */
    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight () {
        return screenHeight;
    }

    public final GameInfo.LevelType getLevelType () {
        return levelType;
    }

    /**
     * Per-mille factor: midpointDisplace offsets a midpoint by up to span × roughness / 1000
     * pixels, so 400 on a 240-pixel span allows ±96.
     */
    public final int getRoughness() {
        return roughness;
    }
}
