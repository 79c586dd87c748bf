/*
 * Builds Battle instances for tests in one of two ways: from a seeded GameInfo through the level
 * generator, or from hand-made LevelData. Either way, the level fields are overwritten after
 * construction. The listener given to Battle appends one string per game over, turn change and
 * shot to events, so tests can check the order of those calls. settle runs a shot to its end, and
 * snapshot renders the whole world as text for comparison.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;
import java.util.List;

/** A Battle built in GameAct's order (seed, params, wind, level) that records its listener calls. */
public class TestBattle extends Battle {
    /**
     * Shared with the listener built in the constructor; entries read "won N", "before>after" and
     * "fired", and onIdle adds none.
     */
    public final List<String> events;

    /**
     * The list arrives as a parameter because the listener has to capture it inside the super
     * call, before this.events can be assigned.
     */
    private TestBattle(int shots, final List<String> events) {
        super(shots, new BattleListener() {
            public void onIdle() { }
            public void onGameOver(int winner) { events.add("won " + winner); }
            public void onTurnAdvanced(int before, int after) { events.add(before + ">" + after); }
            public void onFired() { events.add("fired"); }
        });
        this.events = events;
    }

    public static TestBattle create(GameInfo info) {
        // Seeding comes before the params, the battle and the level are built, so that equal seeds
        // lead to equal levels, which theSameSeedGivesTheSameLevel relies on.
        RandomUtil.setSeed(info.mRandomSeed);
        LevelParams params = new LevelParams(800, 480, info);
        TestBattle b = new TestBattle(info.mShotsPerTurn, new ArrayList<String>());
        return b.with(new LevelGenerator() { }.generate(params));
    }

    public static TestBattle create(long seed, int shots) {
        GameInfo info = new GameInfo();
        info.mRandomSeed = seed;
        info.mShotsPerTurn = shots;
        return create(info);
    }

    /** A battle over a hand-made level. */
    public static TestBattle of(LevelData d) {
        return new TestBattle(1, new ArrayList<String>()).with(d);
    }

    /**
     * Replaces heights, terrain, both castles and both masks with the level's, index 0 for the
     * left and 1 for the right, and returns this for chaining.
     */
    private TestBattle with(LevelData d) {
        heights = d.heights;
        terrain = d.terrain;
        castles[0] = d.leftCastle;
        castles[1] = d.rightCastle;
        castleMasks[0] = d.leftMask;
        castleMasks[1] = d.rightMask;
        return this;
    }

    /** Runs frames until the shot and the idle pause after it are over. */
    public void settle() {
        // Capped at 5000 frames so that a shot that never ends cannot hang a test.
        for (int frames = 0; isProjectileActive() && frames < 5000; frames++) update();
    }

    /** The world as text: ground and masks hashed, the castles' stores and objects, wind, turn. */
    public String snapshot() {
        StringBuilder sb = new StringBuilder("wind " + getWind() + " turn " + turnIndex + " turns " + getTurnCount() + "\n");
        for (BitGrid g : new BitGrid[] { terrain, castleMasks[0], castleMasks[1] }) {
            long hash = 0, count = 0;
            // Each set bit folds its row-major index y * width + x into the hash, so bits at
            // indices 5 and 7 give (0 * 31 + 5) * 31 + 7 = 162; the bit count is written
            // alongside.
            for (int y = 0; y < g.getHeight(); y++) for (int x = 0; x < g.getWidth(); x++) if (g.isSet(x, y)) { hash = hash * 31 + y * g.getWidth() + x; count++; }
            sb.append("bits ").append(count).append(" hash ").append(hash).append('\n');
        }
        for (Castle c : castles) {
            sb.append("gold ").append(c.getGold()).append(" powder ").append(c.getPowder()).append(" balls ").append(c.getBalls().size())
              .append(" king ").append(c.king.x).append(',').append(c.king.y).append(c.king.isDead() ? " dead" : "")
              .append(" flag ").append(c.flag.x).append(',').append(c.flag.y).append(c.flag.mBroken ? " broken" : "")
              .append(" frame ").append(c.headframe.x).append(',').append(c.headframe.y).append(c.headframe.isUsable());
            // Each cannon adds its centre, angle/powder, and X when broken.
            for (Object o : c.getCannons()) {
                Cannon k = (Cannon) o;
                sb.append(" cannon ").append(k.getPosCenter().x).append(',').append(k.getPosCenter().y).append(' ')
                  .append(k.getAngle()).append('/').append(k.getPowder()).append(k.isBroken() ? "X" : "");
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
