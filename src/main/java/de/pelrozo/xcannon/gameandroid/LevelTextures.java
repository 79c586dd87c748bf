/*
 * Picks four drawable resources for a level type: background, tile, layer and decoration.
 * SandDesert, RockyDesert and RockyMountains get their own sets. Any other type falls back to the
 * dirt1, gras1 and tree1 set.
 */
package de.pelrozo.xcannon.gameandroid;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.GameInfo.LevelType;

public final class LevelTextures {

	public final int backgroundRes;
	public final int tileRes;
	public final int layerRes;
	public final int decorRes;

	/**
	 * Every branch assigns each final field exactly once.
	 */
	public LevelTextures(LevelType type) {
		switch (type) {
		case SandDesert:
			backgroundRes = R.drawable.dirt2bg;
			tileRes = R.drawable.dirt2;
			layerRes = R.drawable.sandlayer;
			decorRes = R.drawable.voidd;
			break;
		case RockyDesert:
			backgroundRes = R.drawable.dirt3bg;
			tileRes = R.drawable.dirt3;
			layerRes = R.drawable.gravel2;
			decorRes = R.drawable.tree2;
			break;
		case RockyMountains:
			backgroundRes = R.drawable.stone1bg;
			tileRes = R.drawable.stone1;
			layerRes = R.drawable.gravel1;
			decorRes = R.drawable.voidd;
			break;
		default:
			backgroundRes = R.drawable.dirt1bg;
			tileRes = R.drawable.dirt1;
			layerRes = R.drawable.gras1;
			decorRes = R.drawable.tree1;
			break;
		}
	}
}
