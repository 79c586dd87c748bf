/*
 * A smoke source at an impact point that lasts 380 updates per shot per turn.
 */
package de.pelrozo.xcannon.game;

public class SpriteEmitter extends Point2D {
	private final int mLifetimeStart;
	private int mLifetime;
	final EffectFactory mFactory;
	
	public SpriteEmitter(final int x, final int y,
						 final EffectFactory factory,
						 final int shotsPerTurn) {
		super(x, y);
		mLifetimeStart = shotsPerTurn * 380;
		mLifetime = mLifetimeStart;
		mFactory = factory;
	}

	/**
	 *@return true if lifetime has expired and the instance needs removal
	 */
	public final boolean update() {
        mLifetime--;
        // Every 8th update spawns rising smoke whose life is scaled by the remaining fraction, so
        // with half the lifetime left the life is halved.
        if ((mLifetime&7) == 0) {
            final Particle p = mFactory.spawnParticle(EffectFactory.PARTICLE_RISING_SMOKE, x, y);
            p.life = (mLifetime*100/mLifetimeStart) * p.life / 100;
        }
		return mLifetime <= 0;
	}
}
