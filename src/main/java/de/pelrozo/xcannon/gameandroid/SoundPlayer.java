/*
 * Keys each sound by its Sound enum ordinal, mapped to the id that SoundPool.load returns, so
 * callers of onSound pass an ordinal. The pool allows up to 8 streams at once on the music stream.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.EffectFactory;
import de.pelrozo.xcannon.game.EffectFactory.Sound;

import java.util.List;

/**
 * Plays the game's sound effects through a SoundPool when a context is given. With a null context,
 * no sounds are loaded and none are played.
 */
public final class SoundPlayer extends EffectFactory {
	private SparseIntArray soundIds = new SparseIntArray();
	private final Context context;
	private SoundPool soundPool;
	
	public SoundPlayer(List fx, Context cx) {
		super(fx);
		context = cx;
		
		if (context != null) {
			//Our soundpool ...
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			
			loadSound(Sound.s1.ordinal(), R.raw.s1);
			loadSound(Sound.s2.ordinal(), R.raw.s2);
			loadSound(Sound.s3.ordinal(), R.raw.s3);
			loadSound(Sound.zisch.ordinal(), R.raw.zisch);
			loadSound(Sound.knig.ordinal(), R.raw.knig);
			loadSound(Sound.splatter.ordinal(), R.raw.splatter);
			loadSound(Sound.ball.ordinal(), R.raw.ball);
			loadSound(Sound.gold.ordinal(), R.raw.gold);
			loadSound(Sound.expl.ordinal(), R.raw.expl);
			loadSound(Sound.impact.ordinal(), R.raw.impact);
			loadSound(Sound.stoneimpact.ordinal(), R.raw.stoneimpact);
			loadSound(Sound.cobble.ordinal(), R.raw.cobble);
			// Some sounds use a resource whose name differs from the enum name, such as
			// changeangle with kette.
			loadSound(Sound.changeangle.ordinal(), R.raw.kette);
			loadSound(Sound.changepowder.ordinal(), R.raw.pulver);
			loadSound(Sound.flag.ordinal(), R.raw.flag);
			loadSound(Sound.buy.ordinal(), R.raw.buy);
			loadSound(Sound.headframe.ordinal(), R.raw.headframe);
			
		}
	}
	
	private void loadSound(int sound, int resource) {
		// SoundPool loads asynchronously, so a sound played right after construction may not be
		// ready yet.
		soundIds.append(sound, soundPool.load(context, resource,1));
		
	}

	@Override
	public final void onSound(int sound, float volume) {
		// The volume is capped below 1. An unregistered sound looks up id 0.
		if (volume >= 1f) volume = 0.95f;
		int soundid = soundIds.get(sound);
		// Plays with equal left and right volume, priority 1, no loop and normal rate; without a
		// pool nothing happens.
		if (soundPool != null) soundPool.play(soundid,volume,volume,1,0,1f);
	}

}
