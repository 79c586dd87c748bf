/*
 * Runs one match between two castles. fire() launches a projectile from the current castle's
 * cannon, and update(), called once per frame, moves effects, smoke emitters, castle explosions
 * and the projectile. Each projectile step goes through resolveCollisions, which carves pixels out
 * of the terrain and castle bit masks along its path and slows the projectile by how much it
 * carved. Once the projectile is gone, an idle countdown ends in a game-over check or in
 * advanceTurn, which shifts the wind and may hand over the turn. terrain, heights, castles and
 * castleMasks are not filled here and must be set before the game methods run, and listener calls
 * are skipped while muted.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Battle {
    /**
     * Solid pixels of the ground; carve clears bits in it where the projectile digs through.
     */
    protected BitGrid terrain = null;
    protected Projectile projectile = null;
    /**
     * Ground height per column. Its length is also the world width, so a projectile at x below 0,
     * or at heights.length or beyond, is outside the world.
     */
    protected int[] heights = null;

    /**
     * Index 0 and 1 are the two players; castleMasks[j] holds castle j's solid pixels in that
     * castle's local coordinates.
     */
    protected Castle[] castles = new Castle[2];
    protected BitGrid[] castleMasks = new BitGrid[2];

    protected LinkedList effects = new LinkedList();
    protected EffectFactory effectFactory = new EffectFactory(effects);
    /**
     * SpriteEmitter smoke sources left at impact points, removed when their own lifetime runs out.
     */
    private ArrayList emitters = new ArrayList();

    private int turnCount = 0;
    protected int turnIndex = 0;
    /**
     * -1 until the first projectile ends, then reset to 0 when each projectile ends and counted up
     * on every frame without one.
     */
    private int idleTicks = -1;
    /**
     * A multiple of 20, kept within -100..100 by the clamping in advanceTurn.
     */
    private int wind = 0;

    /**
     * Outline points of the projectile circle, computed once; resolveCollisions picks the
     * forward-facing ones on every step.
     */
    private ArrayList radiusOffsets = null;
    /**
     * Reused buffer for the forward-facing offsets, so collision handling creates no points per
     * step.
     */
    private Point2D[] scratchOffsets;

    /**
     * Shared output of carve: the place where the last carve stopped, which becomes the
     * projectile's new position after a hit.
     */
    private Point2D collisionPoint = new Point2D();

    private boolean muted = false;
    /**
     * Counts the current player's shots; advanceTurn resets it when the turn passes.
     */
    private int shotsFired = 0;
    private final int shotsPerTurn;
    private BattleListener listener;

    public Battle(final int shots,final BattleListener listener) {
        shotsPerTurn = shots;
        this.listener = listener;
        // A draw of 3 gives 100*3/5 = 60.
        wind = 100 * RandomUtil.randomInRange(-5, 5) / 5;
        radiusOffsets = CircleOffsets.circlePoints(Projectile.getRadius());
        // must have the same size
        scratchOffsets = new Point2D[radiusOffsets.size()];
        for(int i = 0;i < scratchOffsets.length;i++) {
            scratchOffsets[i] = new Point2D();
        }
    }

    /**
     * Walks the segment from (sx, sy) to (ex, ey) one pixel at a time. At each pixel it clears
     * every set mask bit under the first off entries of scratchOffsets placed around that pixel,
     * skipping any offsets that fall outside the mask. It stops once maxDepth pixels are cleared
     * or the end is reached, and returns the count. The count can exceed maxDepth by the pixels
     * cleared at the last position. hitPoint ends on the last visited pixel, or on the start when
     * maxDepth is 0 or less.
     */
    private final int carve(int sx, int sy, int ex, int ey, int off, int maxDepth, final BitGrid mask, final Point2D hitPoint) {
        int carvedPixels = 0;
        if (maxDepth <= 0) {
            hitPoint.x = sx;
            hitPoint.y = sy;
            return carvedPixels;
        }

        final int maxX = mask.getWidth();
        final int maxY = mask.getHeight();

        LineWalker w = new LineWalker(sx, sy, ex, ey);

        while(true) {
            // ex and ey now hold the walker's current pixel, not the end point.
            ex = w.getX();
            ey = w.getY();
            hitPoint.x = ex;
            hitPoint.y = ey;

            for(int i = 0;i < off;i++) {
                final Point2D circ = scratchOffsets[i];
                int cx = circ.x + ex;
                int cy = circ.y + ey;
                if (cx >= 0 && cx < maxX && cy >= 0 && cy < maxY) {
                    if (mask.isSet(cx, cy)) {
                        carvedPixels++;
                        mask.clear(cx, cy);
                    }
                }
            }

            if (carvedPixels >= maxDepth) { // limit hole size
                break;
            }
            if (!w.step()) {
                break;
            }
        }
        return carvedPixels;
    }

    /**
     * Called after a projectile's aftermath or by endTurn. Wind drifts by 100*r/5 with r drawn
     * from -2..2, so r = -2 moves it by -40, and the result is then clamped to -100..100.
     */
    private final void advanceTurn(boolean forceChange) {
        wind += 100*RandomUtil.randomInRange(-2, 2) / 5;
        if (wind < -100) wind = -100;
        if (wind > 100) wind = 100;

        castles[0].syncObjects();
        castles[1].syncObjects();

        final int prevIndex = turnIndex;
        // The turn passes on endTurn or once shotsPerTurn shots have been fired; otherwise the
        // same player shoots again. The player who takes over collects gold.
        if (forceChange || (shotsFired >= shotsPerTurn)) {
            shotsFired = 0;
            turnIndex = (turnIndex + 1) % 2;
            castles[turnIndex].collectGold();
        }

        // Counts every advance, including those where the same player keeps the turn.
        turnCount++;
        if (!muted) {
            listener.onTurnAdvanced(prevIndex,turnIndex);
        }
    }

    public final Castle getCurrentCastle() {
        return castles[turnIndex];
    }

    public final Castle getCastle(final int idx) {
        return castles[idx];
    }

    public final void setMuted(final boolean flag) {
        muted = flag;
        effectFactory.setMuted(flag);
    }

    /**
     * Buying a headframe immediately cuts its shaft into the terrain through carveHeadframes. A
     * purchase the castle cannot make returns false and plays no sound.
     */
    public final boolean buy(final Castle.Buyable what,final int castleId) {
        final Castle c = castles[castleId];
        if (c.canBuy(what)) {
            c.buy(what);
            if (Castle.Buyable.Headframe == what) {
                carveHeadframes();
            }
            effectFactory.playSound(EffectFactory.UI_BUY, 0.9f);
            return true;
        }

        return false;
    }

    public final int getTurnIndex() {
        return turnIndex;
    }

    /**
     * index selects a cannon of the castle whose turn it is, not a castle.
     */
    public final boolean isCannonReady(final int index) {
        return getCurrentCastle().canFireCannon(index);
    }
    
    public final int getTurnCount() {
        return turnCount;
    }

    /**
     * Returns whether any projectile is in flight after the call, so a refused shot still returns
     * true while an earlier projectile is airborne. On success it also spawns muzzle smoke and a
     * flash, plays the firing sound and counts the shot toward shotsPerTurn.
     */
    public final boolean fire(final int index) {
        final Castle c = getCurrentCastle();
        if (c.fireCannon(index)) {
            final Cannon cannon = c.getCannons().get(index);
            projectile = new Projectile(cannon.getPosCenter(), cannon
                    .getAngle(), cannon.getPowder(), c.isMirrored());

            //
            // make some effects
            //

            final Projectile p = projectile;
            // Smoke life scales with powder: 50 powder gives 50*255/100 = 127.
            final int smokeLife = cannon.getPowder() * 255 / 100;

            // Four puffs along the shot direction, at 0.5, 0.8, 1.1 and 1.4 times the projectile
            // velocity; faster puffs get a smaller growth rate.
            for(float x =0.5f;x <= 1.5f;x+=0.3f)  {
                final Particle pp = effectFactory.spawnParticle(EffectFactory.PARTICLE_SMOKE,
                        p.getExactX(), p.getExactY());
                pp.velX = p.getVelocityX()*x;
                pp.velY = p.getVelocityY()*x;
                pp.damping = 0.8f;
                pp.life = smokeLife;
                pp.growRate /= x;
            }

            // Five puffs fanned out at -40, -20, 0, 20 and 40 degrees around the cannon angle, at
            // 70% of the projectile speed. The x speed is negated for a mirrored castle, because
            // the angle used here is the cannon's own.
            for(float x = -1.f;x <= 1.f;x+=0.5f)  {
                final Particle pp = effectFactory.spawnParticle(EffectFactory.PARTICLE_SMOKE,
                        p.getExactX(), p.getExactY());
                double angle = Math.toRadians(cannon.getAngle());
                pp.velX = (float)(Math.cos(angle+Math.toRadians(40)*x)*p.getSpeed()*.7f);
                pp.velY = (float)(Math.sin(angle+Math.toRadians(40)*x)*p.getSpeed()*.7f);
                pp.damping = 0.7f;
                pp.life = smokeLife;
                if (c.isMirrored()) {
                    pp.velX = -pp.velX;
                }
            }
            
            // the burst
            final float vx = p.getVelocityX();
            final float vy = p.getVelocityY();
            // The flash sits 1.1*3*8 = 26.4 pixels from the cannon centre, along the unit
            // velocity.
            final float len = (float) Math.sqrt(vx*vx+vy*vy);
            final AnimatedSprite muzzleFlash = effectFactory.spawnBurst(EffectFactory.BURST_LITTLEFIRE,
            		(vx  / len) * (1.1f) * 3.f * 8.f + cannon.getPosCenter().x,
            		(vy / len) * (1.1f) * 3.f * 8.f + cannon.getPosCenter().y);
            // The flash sprite's age is set from the cannon angle, with the sign flipped for the
            // mirrored side.
            if (c.isMirrored()) {
                muzzleFlash.age = -90-cannon.getAngle();
            } else {
                muzzleFlash.age = cannon.getAngle()+90;
            }

            // Louder with more powder: 70 powder gives 70/140 + 0.2 = 0.7.
            final float volume = cannon.getPowder() / 140.f + .2f;
            effectFactory.playSound(EffectFactory.SOUND_POWDERFIRE,volume);

            shotsFired++;
            if (!muted)
                listener.onFired();
        }

        return projectile != null;
    }

    public final int getShotsPerTurn() {
        return shotsPerTurn;
    }
    
    public final int getShotsFired() {
        return shotsFired;
    }

    public final int[] getHeights() {
        return heights;
    }

    public final List getEffects() {
        return effects;
    }

    public final int getWind() {
        return wind;
    }

    /**
     * Integer division truncates toward zero: wind 100 gives 57, and wind -60 gives -34.
     */
    public final int getWindStrength() {
        return wind*8/14;
    }

    public final void endTurn() {
        advanceTurn(true);
    }

    /**
     * Advances one frame with a fixed step of 0.034 seconds. Effects and emitters whose update
     * returns true are removed during iteration.
     */
    public final void update() {
        final int windStrength = getWindStrength();

        // update effects ;)
        final float seconds = 0.034f;
        for (final Iterator it = effects.iterator(); it.hasNext();) {
            final Particle p = (Particle) it.next();
            if (p.update(seconds,windStrength)) {
                it.remove();
            }
        }
        for(final Iterator eit = emitters.iterator();eit.hasNext();) {
    		final SpriteEmitter e = (SpriteEmitter) eit.next();
    		if (e.update()) eit.remove();
    	}

        castles[0].updateExplosions(effectFactory);
        castles[1].updateExplosions(effectFactory);

        // update projectile
        if (projectile != null) {
            projectile.step(windStrength);

            // spawn smoke
            if (projectile.stepCount < 16) {
                // A smoke trail for the first 16 steps that fades as the shot goes on: at step 10
                // each puff lives 200 - 120 = 80.
                final Particle p = effectFactory.spawnParticle(EffectFactory.PARTICLE_SMOKE,
                        projectile.getExactX(), projectile.getExactY());
                p.life = 200 - projectile.stepCount * 12;
            }

            resolveCollisions();

            // A shot that has hit something ends once its speed drops below 120. Leaving the world
            // sideways, or at y 0 or below, ends it at once.
            boolean isDead = projectile.hit && projectile.isMovingSlowerThan(120);

            final int px = projectile.getX();
            final int py = projectile.getY();
            boolean escaped = false;
            if (((px < 0) || (px >= heights.length)) || (py <= 0)) { // out of left or right or gravity
                isDead = true;
                escaped = true;
            }
            // Ending the projectile starts the idle countdown from 0.
            if (isDead) {
                projectile = null;
                idleTicks = 0;
            }
            // Only a shot that came to rest inside the world leaves a smoke emitter, and the
            // emitter's lifetime grows with shotsPerTurn.
            if (isDead && !escaped) {
                final SpriteEmitter e = new SpriteEmitter(px,py,effectFactory,shotsPerTurn);
                emitters.add(e);
            }
        } else {
            // Starting from 0 after a shot, the check below runs 30 idle frames later. At game
            // start idleTicks is -1, so it takes 31 frames.
            idleTicks++;
            // Fires once, on the 30th idle frame; later frames count on without firing again.
            if (idleTicks == 30) {
                if (!muted) {
                    listener.onIdle();
                }
                boolean gameOver = false;
                // Castle 0's king is checked first, so if both kings are dead, castle 1 is
                // reported as the winner.
                for(int i = 0;i < 2;i++) {
                    if (castles[i].king.isDead()) {
                        gameOver = true;
                        if (!muted) {
                            listener.onGameOver( ((i+1) % 2) );
                        }
                        break;
                    }
                }
                // Without a winner the turn advances, but advanceTurn only hands it over once the
                // shots are used up.
                if (!gameOver) advanceTurn(false);
                return;
            }
        }
    }

    public void onTick() {
    }

    public final Projectile getProjectile() {
        return projectile;
    }

    /**
     * Called once per projectile step. Returns whether the terrain or a castle mask was carved.
     * Hits on key characters set projectile.hit but do not change the result.
     */
    protected boolean resolveCollisions() {

        boolean hitSomething = false;
        if (projectile.stepCount < 6) {
            // no collisions during the first steps
            return false;
        }
        final int px = projectile.getX();
        final int py = projectile.getY();
        final int sx = projectile.getPrevX();
        final int sy = projectile.getPrevY();
        // The carve budget ttl is 10/21 of the speed, so speed 42 allows 20 pixels this step,
        // shared between the terrain and both castles.
        final int maxDepth = projectile.getIntegerSpeed();
        int ttl = 10*maxDepth / 21;

        final Bounds b = projectile.getBounds();

        // collect the offsets facing the direction of travel
        Point2D steep = null;
        // steep is the circle point with the largest dot product with the step vector, i.e. the
        // leading edge; on a tie the first point found is kept.
        int max = -1, scratchCount = 0;
        final int dx = px - sx;
        final int dy = py - sy;
        for (int i = 0,s=radiusOffsets.size(); i < s;i++) {
        	final Point2D p = (Point2D)radiusOffsets.get(i);
        	int dot = (p.x*dx+p.y*dy);
        	if (dot > 0) {
        		if (dot > max) {
        			steep = p;
        			max = dot;
        		}
        		scratchOffsets[scratchCount].x = p.x;
        		scratchOffsets[scratchCount].y = p.y;
        		scratchCount++;
        	}
        }
        
        // transform to local space
        for(int i = 0;i < scratchCount;i++) {
        	// Shifting by steep puts the leading edge on the walked line pixel, so the cleared
        	// front arc trails just behind each pixel of the path.
        	scratchOffsets[i].x -= steep.x;
        	scratchOffsets[i].y -= steep.y; 
        }

        int carvedPixels;

        // intersect with world
        final boolean outOfBounds = (px < 0) || (px >= heights.length);
        // The terrain is skipped while the projectile's bottom is more than 40 above the column
        // height. Outside the world width it is always carved, and carve itself skips pixels
        // beyond the mask.
        if (!outOfBounds && b.bottom > heights[px] + 40) {
            carvedPixels = 0;
        } else {
            carvedPixels = carve(sx, sy, px, py, scratchCount, ttl, terrain, collisionPoint);
            hitSomething = true;
            // Impact effects need more than 32 carved pixels and more than 10 steps since the last
            // effect; resetting stepsSinceStart spaces them out.
            if (carvedPixels > 32 && projectile.stepsSinceStart > 10) {
                effectFactory.spawnParticle(EffectFactory.PARTICLE_IMPACT, projectile
                        .getExactX(), projectile.getExactY());
                effectFactory.playSound(EffectFactory.HIT_GROUND, 1.f);
                projectile.stepsSinceStart = 0;
            }
        }
        // Pixels the terrain took are no longer available to the castles.
        ttl -= carvedPixels;

        // intersect with castles
        for (int j = 0; j < 2; j++) {
            final Castle c2 = castles[j];

            boolean inBounds = true;
            final Bounds b2 = c2.getBounds();
            // Bounding boxes are compared with top as the larger y. Any separation skips this
            // castle, and so does a spent budget.
            if (b2.right < b.left || b2.left > b.right || b2.top < b.bottom || b2.bottom > b.top) {
                inBounds = false;
            }

            if (!inBounds || ttl <= 0) {
                continue;
            }

            // Castle masks use local coordinates, so the path is shifted by the castle origin and
            // the stop point is shifted back afterwards. collisionPoint keeps the result of the
            // last carve that ran.
            final int carved = carve(sx - c2.getOrigin().x, sy - c2.getOrigin().y, px
                    - c2.getOrigin().x, py - c2.getOrigin().y, scratchCount, ttl, castleMasks[j], collisionPoint);
            carvedPixels += carved;
            hitSomething = true;
            ttl -= carved;
            collisionPoint.x += c2.getOrigin().x;
            collisionPoint.y += c2.getOrigin().y;
            if (carved > 32 && projectile.stepsSinceStart > 10) {
                final float ex = projectile.getExactX();
                final float ey = projectile.getExactY();
                effectFactory.spawnParticle(EffectFactory.PARTICLE_COBBLE, ex, ey);
                effectFactory.spawnParticle(EffectFactory.PARTICLE_COBBLE, ex, ey);
                effectFactory.spawnParticle(EffectFactory.PARTICLE_COBBLE, ex, ey);
                effectFactory.playSound(EffectFactory.HIT_GRAVEL,.45f);
                projectile.stepsSinceStart = 0;
            }
        }

        if (carvedPixels > 0) {
            // The speed kept is in proportion to the unused budget. At speed 42 with 10 pixels
            // carved, 10*21/10 = 21 and 21*100/42 = 50, so 50% remains; carving the whole budget
            // of 20 leaves 0%.
            final int perc = Math.min(100, Math.max(0, 100 - carvedPixels * 21 / 10 * 100 / maxDepth));
            projectile.scaleVelocity(perc);
            // The projectile is moved back to where carving stopped.
            projectile.setPosition(collisionPoint);
            projectile.hit = true;
        }
        if (!projectile.isMovingSlowerThan(10)) {
            // only allow hit detection on key characters when not moving too slow
            for(int i = 0;i < 2;i++) {
                final Castle castle = castles[i];
                if (castle.handleHits(projectile,effectFactory)) {
                    projectile.hit = true;
                }
            }
        }

        return hitSomething;
    }

    /**
     * For each castle with a pending headframe build, spawns tower and wheel sprites at x+16 and
     * attaches them, which clears the request. It then clears a shaft in the terrain 120 rows
     * long, widening from columns x..x+32 at the top to x-6..x+38 at the bottom. Each row is
     * cleared between the two walkers' x values inclusive, and the shaft stops at the grid edge.
     */
    public void carveHeadframes() {
        for(int i = 0;i < 2;i++) {
            final Castle c = castles[i];
            
            final Headframe headframe = c.headframe;
            if (headframe.isMustBeBuild()) {
                final int x = headframe.x + 16;
                final int y = headframe.y +20;
                final AnimatedSprite towerSprite = effectFactory.spawnBurst(EffectFactory.BURST_HEADFRAME,x, y);
                final Particle wheelSprite = effectFactory.spawnParticle(EffectFactory.PARTICLE_WHEEL,x,headframe.y+40);
                headframe.attachSprites(towerSprite,wheelSprite);
                final int border = 6;
                final BitGrid g =  terrain;
                // Both edges have the same 6-by-120 slope, mirrored, so the walkers change rows
                // together and each iteration handles one row.
                final LineWalker w1 =  new LineWalker(headframe.x,headframe.y,headframe.x-border,headframe.y+120);
                final LineWalker w2 =  new LineWalker(headframe.x+32,headframe.y,headframe.x+32+border,headframe.y+120);
                do {
                    final int row = w1.getY();
                    int sx = w1.getX();
                    int ex = w2.getX();
                    if (row < 0) break;
                    if (sx < 0) break;
                    if (row >= g.getHeight()) break;
                    if (ex >= g.getWidth()) break;
                    for (; sx <= ex; sx++) {
                        g.clear(sx, row);
                    }
                } while(w1.step() && w2.step() );
            }
        }
    }

    /**
     * True while a shot flies and during idle frames 0 to 29 before the turn check. False at
     * start, while idleTicks is -1, and after the check.
     */
    public final boolean isProjectileActive() {
        return projectile != null || (idleTicks >= 0 && idleTicks <= 29);
    }

    public final boolean isAnyKingDead() {
        return castles[0].king.isDead() || castles[1].king.isDead();
    }

    public final EffectFactory getEffectFactory() {
        return effectFactory;
    }
}
