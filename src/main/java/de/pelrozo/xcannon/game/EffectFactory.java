/*
 * Builds visual effects from integer type codes and routes sound requests. spawnParticle and
 * spawnBurst create a Particle or an AnimatedSprite, set per-type scale, growth, fading and motion
 * values, and add it to the list given to the constructor. playSound maps a code to one or more
 * Sound ordinals and passes each to onSound, which is empty here, so sound only plays in a
 * subclass that overrides it. Unknown codes throw in the spawn methods but are ignored by
 * playSound.
 */
package de.pelrozo.xcannon.game;

import java.util.List;
import java.util.Random;

/**
 * Creates particles and animated sprites into the shared effect list and triggers sound effects.
 */

//----------------------------------------------------------------------------------------------------
public class EffectFactory
//----------------------------------------------------------------------------------------------------
{
	/**
	 * Only the ordinal reaches onSound, so reordering these constants changes the number each
	 * sound is sent as.
	 */
	public enum Sound
	{
		s1,
		s2,
		s3,
		zisch,
		ball,
		buy,
		cobble,
		expl,
		gold,
		flag,
		impact,
		stoneimpact,
		knig,
		splatter,
		headframe,
		changeangle,
		changepowder
	}

	/**
	 * Holds the caller's list itself, so spawned effects appear in it directly.
	 */
	final List effects;

	//----------------------------------------------------------------------------------------------------
	public EffectFactory(List e)
	//----------------------------------------------------------------------------------------------------
	{
		effects = e;
	}

	//----------------------------------------------------------------------------------------------------
	// Creates a particle of the given type at the given position and puts it at the front of the effect list
	public final Particle spawnParticle(int effectType, float x, float y)
	//----------------------------------------------------------------------------------------------------
	{
		final Particle p = new Particle();

		p.color = effectType;

		p.x = x;
		p.y = y;

		switch (effectType)
		{
		case PARTICLE_IMPACT:
			p.scale = 3f;
			p.growRate = 0.1f;
			p.accelX = 0.02f;
			p.velY = 1f;
			p.fadeRate = 5;
			break;                

		case PARTICLE_SMOKE:
			p.scale = 1.8f;
			// Growth is random in [0.04, 0.09).
			p.growRate = (float)(Math.random() * 0.05 + 0.04);
			p.fadeRate = 2;            
			// Starting age is random in 0..359 and ageStep is -1, 0 or 1, so smoke particles don't
			// move in step.
			p.age = randomInt(0, 359);
			p.ageStep = randomInt(-1, 1);
			p.damping = 0.9f;
			p.accelX = 0.02f;
			break;

		case PARTICLE_WHEEL:
			p.scale = 3f;
			p.fadeRate = 0;
			p.ageStep = 3;
			p.visible = true;
			break;

		case PARTICLE_COBBLE:
			p.scale = 3f;
			p.growRate = 0.3f;
			p.fadeRate = 15;
			p.velY = 2;
			// Gravity is a random whole value from 15 to 25 inclusive.
			p.gravity = randomInt(15, 25);
			p.age = randomInt(0, 359);
			break;                

		case PARTICLE_RISING_SMOKE:            
			p.scale = 1.5f;
			p.growRate = (float)(Math.random() * 0.05 + 0.04);
			p.fadeRate = 2;            
			p.age = randomInt(0, 359);
			p.velY =  10f;
			p.gravity = -0.8f;
			p.damping = 0.95f;
			p.life = 220;
			// Overwrites the growRate set above with a value in [0.01, 0.04).
			p.growRate = 0.01f + (float)Math.random() * 0.03f;
			p.accelX = 0.02f;
			break;

		default:
			// Any code without a case here, such as a sound code, throws IllegalArgumentException,
			// and nothing is added to the list.
			throw new IllegalArgumentException();
		}

		// Index 0 puts each new particle ahead of everything already in the list.
		effects.add(0, p);
		return p;
	}

	//----------------------------------------------------------------------------------------------------
	// Plays the given sound effect with the given volume
	public final void playSound(int soundEffect, float volume)
	//----------------------------------------------------------------------------------------------------
	{
		// When muted, no code reaches onSound at all.
		if (muted) return;
		
		// Codes with no case here, such as particle codes, are ignored silently.
		switch (soundEffect)
		{
		case SOUND_EXPLOSION: onSound(Sound.expl.ordinal(), volume); break;
		case SOUND_POWDERFIRE:
			// randomInt(0, 2) adds 0 to 2 to the ordinal of s1, picking s1, s2 or s3. This relies
			// on those three being consecutive in Sound.
			onSound(Sound.s1.ordinal() + randomInt(0, 2), volume);
			// Loud shots, with a volume above 0.8, also play zisch at a tenth of that volume. For
			// example, 1.0 gives 0.1.
			if (volume > 0.8f)
				onSound(Sound.zisch.ordinal(), 0.1f * volume);
			break;
		case HIT_GROUND: onSound(Sound.impact.ordinal(), volume); break;
		case HIT_CLATTER: onSound(Sound.ball.ordinal(), volume); break;
		// Plays two sounds for one code, as HIT_KING does below.
		case HIT_GRAVEL: onSound(Sound.cobble.ordinal(), volume); onSound(Sound.stoneimpact.ordinal(), volume); break;	
		case HIT_DRY_CLATTER: onSound(Sound.flag.ordinal(), volume); break;
		case HIT_COIN: onSound(Sound.gold.ordinal(), volume); break;
		case UI_BUY: onSound(Sound.buy.ordinal(), volume); break;
		case HIT_KING: onSound(Sound.knig.ordinal(), volume); onSound(Sound.splatter.ordinal(), volume); break;
		case HIT_HEADFRAME: onSound(Sound.headframe.ordinal(), volume); break;
			
		case UI_CHANGE_ANGLE: onSound(Sound.changeangle.ordinal(), volume); break;
		case UI_CHANGE_POWER: onSound(Sound.changepowder.ordinal(), volume); break;
		}
	}
	
	// Hook for subclasses that actually play the sound
	protected void onSound(int soundEffect, float volume)
	{
		
	}

	//----------------------------------------------------------------------------------------------------
	// Creates an animated sprite of the given type at the given position and appends it to the effect list
	public final AnimatedSprite spawnBurst(int spawnedEntity, float x, float y)
	//----------------------------------------------------------------------------------------------------
	{
		final AnimatedSprite p = new AnimatedSprite();

		p.color = spawnedEntity;
		p.x = x;
		p.y = y;

		switch (spawnedEntity)
		{
		case BURST_FIRE:
			p.scale = 4f;
			p.frameCount = 8;
			p.frameDuration = 1;
			p.life = 150;
			p.fadeRate = 1;
			p.growRate = 0.4f;
			break;
			
		case BURST_LITTLEFIRE:
			p.scale = 2.5f;
			p.frameCount = 10;
			p.frameDuration = 1;
			p.life = 255;
			p.fadeRate = 2;
			p.growRate = 0;
			break;
			
		case BURST_KINGNEBULA:
			p.scale = 4f;
			p.frameCount = 16;
			p.fadeRate = 2;
			p.growRate = 0.01f;
			p.frameDuration = 1;
			p.visible = true;                            
			break;

			// works like a normal burst, but is looping
		case BURST_HEADFRAME:			          
			p.scale = 4f;
			p.frameCount = 11;
			p.fadeRate = 0;
			p.frameDuration = 0x0fffffff;
			p.looping = true;                
			p.visible = true;                                        
			break;                        

		default:
			throw new IllegalArgumentException();
		}

		// Bursts are appended, so they come after every particle that was inserted at index 0.
		effects.add(p);
		return p;
	}

	private int randomInt(int min, int max)
	{
		// Both bounds are inclusive: randomInt(-1, 1) calls nextInt(3) and returns -1, 0 or 1. max
		// must be at least min, or nextInt throws.
		return random.nextInt((max + 1 - min)) + min;
	}
	
	private Random random = new Random();
	/**
	 * Starts false, so sounds play until setMuted(true) is called.
	 */
	protected boolean muted;

	public final void setMuted(boolean muted) {
		this.muted = muted;
	}	

	/**
	 * Values must stay unique among the codes that one switch handles, because duplicate case
	 * labels don't compile.
	 */
	public static final int PARTICLE_WHEEL = 5;	
	public static final int PARTICLE_SMOKE = 2;        
	public static final int PARTICLE_COBBLE = 20;	
	public static final int PARTICLE_RISING_SMOKE = 30;
	public static final int PARTICLE_IMPACT = 1;

	public static final int UI_CHANGE_ANGLE = 28;
	public static final int UI_CHANGE_POWER = 29;
	public static final int UI_BUY = 22;
	public static final int HIT_CLATTER = 9;
	public static final int HIT_DRY_CLATTER = 11;
	/**
	 * Shares the value 20 with PARTICLE_COBBLE. That works only because they are read in different
	 * switches.
	 */
	public static final int HIT_GRAVEL = 20;
	public static final int HIT_COIN = 10;
	public static final int HIT_GROUND = 13;
	public static final int HIT_HEADFRAME = 15;
	
	public static final int BURST_FIRE = 3;
	public static final int BURST_LITTLEFIRE = 24;
	public static final int BURST_HEADFRAME = 4;
	/**
	 * Aliases: SOUND_EXPLOSION equals BURST_FIRE, and HIT_KING equals BURST_KINGNEBULA. The same
	 * number asks for a burst or a sound depending on which method receives it.
	 */
	public static final int SOUND_EXPLOSION = BURST_FIRE;
	public static final int SOUND_POWDERFIRE = 8;	
	public static final int BURST_KINGNEBULA = 7;
	public static final int HIT_KING = BURST_KINGNEBULA;
}
