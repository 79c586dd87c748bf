/*
 * Holds what generate returns for one level: pixel heights, the terrain grid, both castles and
 * their block masks.
 */
package de.pelrozo.xcannon.game;

public class LevelData {
    final LevelGenerator generator;
    public int[] heights;
    public BitGrid terrain;
    public Castle leftCastle;
    public Castle rightCastle;
    public BitGrid leftMask;
    public BitGrid rightMask;

    public LevelData(LevelGenerator generator) {
        this.generator = generator;
    }
}
