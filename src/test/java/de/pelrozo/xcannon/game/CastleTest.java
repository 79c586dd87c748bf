/*
 * Checks one castle on its own: prices and stores when buying and firing, income with its clamp,
 * what hits on each object do to the projectile, and chained powder explosions. Every test builds
 * the same castle with castle() and calls rebuild, which fills every slot. Projectiles are made
 * with at() and handed to handleHits with one shared effect factory.
 */
package de.pelrozo.xcannon.game;

import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.Castle.Buyable;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The castle's economy and the hits on its objects. */
@RunWith(RobolectricTestRunner.class)
public class CastleTest {
    /**
     * One factory with an empty effect list, shared by every hit and explosion in a test.
     */
    private final EffectFactory effects = new EffectFactory(new ArrayList());

    /** 12 gold slots; powder at columns 0, 2, 3, 9, balls at 5, 7; two cannons, king, flag. */
    static Castle castle() {
        Castle c = new Castle(new Point2D(100, 50), 12, 6, false);
        int[][] l = c.getLayout();
        for (int x = 0; x < 12; x++) l[0][x] = 6;
        l[2][0] = l[2][2] = l[2][3] = l[2][9] = 4;
        l[2][5] = l[2][7] = 5;
        c.getCannons().add(new Cannon(new Point2D(100, 90), new Point2D(112, 99)));
        c.getCannons().add(new Cannon(new Point2D(164, 90), new Point2D(176, 99)));
        c.king.x = 132;
        c.king.y = 90;
        c.flag.x = 188;
        c.flag.y = 120;
        // Rebuild fills the slots: 12 coin slots make 720 gold, or 60 a slot, and 4 powder bags
        // make 400 powder, or 100 a bag.
        c.rebuild();
        return c;
    }

    static Cannon cannon(Castle c, int i) {
        return (Cannon) c.getCannons().get(i);
    }

    static Projectile at(int x, int y) {
        return new Projectile(new Point2D(x, y), 0, 10, false); // velocity 70 to the right
    }

    @Test
    public void buyingAndFiringFollowPricesStoresAndFreeSlots() {
        Castle c = castle();
        assertEquals(720, c.getGold());
        assertEquals(400, c.getPowder());
        // a full castle has use only for a headframe
        assertFalse(c.canBuy(Buyable.Powder));
        assertFalse(c.canBuy(Buyable.Balls));
        assertFalse(c.canBuy(Buyable.Flag));
        assertFalse(c.canBuy(Buyable.Cannon));
        assertTrue(c.canBuy(Buyable.Headframe));

        // a shot takes the last ball and the cannon's powder; a started bag keeps its slot
        cannon(c, 0).setPowder(90);
        // 90 powder comes out of the stores, 400 down to 310; the emptied-into bag keeps its slot,
        // so four bags remain.
        assertTrue(c.fireCannon(0));
        assertEquals(310, c.getPowder());
        assertEquals(1, c.getBalls().size());
        assertEquals(4, c.getPowders().size());
        assertFalse(c.canBuy(Buyable.Powder));
        assertTrue(c.canBuy(Buyable.Balls));
        assertTrue(c.fireCannon(0));
        // After 180 powder one bag is empty and one holds 20, so three slots are left.
        assertEquals(220, c.getPowder());
        assertEquals(3, c.getPowders().size());
        assertFalse("no ball left", c.canFireCannon(1));
        assertFalse(c.fireCannon(1));
        assertEquals(220, c.getPowder());

        c.buy(Buyable.Powder);
        // A powder bag adds 100 and costs 65 gold, from 720 to 655.
        assertEquals(320, c.getPowder());
        assertEquals(655, c.getGold());
        c.buy(Buyable.Balls);
        cannon(c, 1).setPowder(100);
        assertTrue(c.fireCannon(1));
        c.buy(Buyable.Balls);
        assertTrue(c.fireCannon(1));
        c.buy(Buyable.Balls);
        assertTrue(c.fireCannon(0));
        c.buy(Buyable.Balls);
        // Cannon 1 fires 100 twice and cannon 0 fires 90, so 320 drops to 30.
        assertEquals(30, c.getPowder());
        assertFalse("too little powder for this cannon", c.canFireCannon(1));
        cannon(c, 1).setPowder(30);
        assertTrue(c.canFireCannon(1));

        c.flag.mBroken = true;
        c.buy(Buyable.Flag);
        assertFalse(c.flag.mBroken);
        cannon(c, 0).setAngle(20);
        cannon(c, 0).breakCannon();
        assertFalse(c.canFireCannon(0));
        c.buy(Buyable.Cannon);
        assertFalse(cannon(c, 0).isBroken());
        // A bought cannon comes back at angle 45 with 50 powder, whatever it held before it broke.
        assertEquals(45, cannon(c, 0).getAngle());
        assertEquals(50, cannon(c, 0).getPowder());
        assertEquals(55, c.getGold());
        // 55 gold still takes one coin slot, just as a started powder bag keeps its slot.
        assertEquals(1, c.getGolds().size());

        // too little gold: nothing changes
        cannon(c, 1).breakCannon();
        assertFalse(c.canBuy(Buyable.Cannon));
        c.buy(Buyable.Cannon);
        // With too little gold, buy changes nothing: the cannon stays broken and the gold stays at
        // 55.
        assertTrue(cannon(c, 1).isBroken());
        assertFalse(c.canBuy(Buyable.Headframe));
        assertEquals(55, c.getGold());

        c.rebuild(); // fills every slot up again
        assertEquals(2, c.getBalls().size());
        assertEquals(400, c.getPowder());
        assertEquals(720, c.getGold());
    }

    @Test
    public void incomeCountsCannonsFlagAndHeadframeAndIsClampedToTheSlots() {
        Castle c = castle();
        // Base income is 150; each intact cannon takes 30 and the intact flag 10, so this castle
        // earns 80.
        assertEquals(150 - 2 * 30 - 10, c.getIncome());
        cannon(c, 0).breakCannon();
        c.flag.mBroken = true;
        assertEquals(150 - 30, c.getIncome());
        c.headframe.attachSprites(new AnimatedSprite(), new Particle()); // as Battle.carveHeadframes does
        // Attaching sprites makes the headframe count, adding 120.
        assertEquals(150 + 120 - 30, c.getIncome());

        c.buy(Buyable.Cannon);
        c.buy(Buyable.Flag);
        assertEquals(320, c.getGold());
        // Buying the cannon and flag cost 400 gold; income is now 150 + 120 - 60 - 10 = 200.
        assertEquals(200, c.getIncome());
        c.collectGold();
        assertEquals(520, c.getGold());
        // 520 gold needs nine 60-gold coin slots, the last one started.
        assertEquals(9, c.getGolds().size());
        c.collectGold();
        // The next collection would reach 720 + 200, but it stops at the 12 full slots, 720.
        assertEquals(720, c.getGold());
        assertEquals(12, c.getGolds().size());
    }

    private Projectile hit(Castle c, int x, int y) {
        Projectile p = at(x, y);
        assertTrue(c.handleHits(p, effects));
        return p;
    }

    @Test
    public void hitsOnTheObjectsTakeEffectAndSlowTheProjectile() {
        Castle c = castle();
        // A point outside the castle's objects touches nothing and leaves the projectile as it
        // was.
        assertFalse(c.handleHits(at(60, 70), effects));

        // The ball hit slows the projectile to 90 percent, 70 to 63, and takes one ball.
        assertEquals(63, hit(c, 144, 70).getVelocityX(), 0.001);
        assertEquals(1, c.getBalls().size());
        assertTrue(hit(c, 104, 54).getVelocityX() < 70); // on coin 0, 8 pixels from coin 1
        // The hit on one coin also takes the coin 8 pixels away: two coins of 60 each, 720 down to
        // 600.
        assertEquals(600, c.getGold());
        assertEquals(10, c.getGolds().size());
        assertEquals(63, hit(c, 140, 98).getVelocityX(), 0.001);
        assertTrue(c.king.isDead());
        Projectile p = hit(c, 170, 96);
        assertTrue(cannon(c, 1).isBroken());
        assertFalse(cannon(c, 0).isBroken());
        // A cannon hit stops the projectile and moves it to the cannon's second point.
        assertTrue(p.isMovingSlowerThan(1));
        assertEquals(176, p.getX());
        assertEquals(99, p.getY());
        // The flag slows the projectile to 80 percent, 70 to 56.
        assertEquals(56, hit(c, 192, 140).getVelocityX(), 0.001);
        assertTrue(c.flag.mBroken);

        // the headframe's tower counts even outside the castle
        c.headframe.x = 300;
        c.headframe.y = 10;
        c.headframe.attachSprites(new AnimatedSprite(), new Particle());
        assertEquals(56, hit(c, 310, 50).getVelocityX(), 0.001);
        assertFalse(c.headframe.isUsable());
        // The broken headframe no longer counts, so income drops back to 120, and no powder was
        // lost.
        assertEquals(150 - 30, c.getIncome());
        assertEquals(4, c.getPowders().size());
    }

    @Test
    public void hitPowderExplodesAndChainsThroughNearBags() {
        Castle c = castle();
        // A powder hit stops the projectile and removes the bag at x 100: 300 powder in three
        // bags.
        assertTrue(hit(c, 104, 70).isMovingSlowerThan(1));
        assertEquals(300, c.getPowder());
        assertEquals(3, c.getPowders().size());

        // Bags sit 8 pixels per column from x 100: the hit one at 100, the next at 116 and 124,
        // the last at 172.
        c.updateExplosions(effects); // the hit bag goes off: the bag 16 pixels away catches fire
        assertEquals(200, c.getPowder());
        for (int i = 0; i < 4; i++) c.updateExplosions(effects);
        assertEquals(200, c.getPowder());
        c.updateExplosions(effects); // that bag goes off after 5 frames and reaches its neighbour
        assertEquals(100, c.getPowder());
        // From the bag at 124, the one at 172 is 48 pixels away, out of the chain's reach, so it
        // is the only one left.
        for (int i = 0; i < 20; i++) c.updateExplosions(effects);
        assertEquals("the far bag stays", 100, c.getPowder());
        assertEquals(1, c.getPowders().size());
        assertEquals(172, ((Powder) c.getPowders().get(0)).x);
    }
}
