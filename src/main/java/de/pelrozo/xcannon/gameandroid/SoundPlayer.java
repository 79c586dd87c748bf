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
			
			// Sounds are keyed by enum ordinal on both load and play, so the pool ids follow the
			// enum order.
			randomInt(Sound.s1.ordinal(), R.raw.s1);
			randomInt(Sound.s2.ordinal(), R.raw.s2);
			randomInt(Sound.s3.ordinal(), R.raw.s3);
			randomInt(Sound.zisch.ordinal(), R.raw.zisch);
			randomInt(Sound.knig.ordinal(), R.raw.knig);
			randomInt(Sound.splatter.ordinal(), R.raw.splatter);
			randomInt(Sound.ball.ordinal(), R.raw.ball);
			randomInt(Sound.gold.ordinal(), R.raw.gold);
			randomInt(Sound.expl.ordinal(), R.raw.expl);
			randomInt(Sound.impact.ordinal(), R.raw.impact);
			randomInt(Sound.stoneimpact.ordinal(), R.raw.stoneimpact);
			randomInt(Sound.cobble.ordinal(), R.raw.cobble);
			randomInt(Sound.changeangle.ordinal(), R.raw.kette);
			randomInt(Sound.changepowder.ordinal(), R.raw.pulver);
			randomInt(Sound.flag.ordinal(), R.raw.flag);
			randomInt(Sound.buy.ordinal(), R.raw.buy);
			randomInt(Sound.headframe.ordinal(), R.raw.headframe);
			
		}
	}
	
	private void randomInt(int i, int r) {
		int value;
		// Priority 1; load returns the pool's sample id, which is stored under the ordinal.
		value = soundPool.load(context, r,1);
		soundIds.append(i, value);
		
	}

	@Override
	public final void onSound(int sound, float pitch) {
		// The pitch argument is used as volume, capped below 1. An unregistered sound looks up id
		// 0.
		if (pitch >= 1f) pitch = 0.95f;
		float volume = pitch;
		int soundid = soundIds.get(sound);
		if (soundPool != null) soundPool.play(soundid,volume,volume,1,0,1f);
	}

}
