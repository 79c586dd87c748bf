/*
 * Describes how a game is set up: its mode, random seed, world and castle sizes, AI level,
 * terrain, trajectory help, shots per turn and player names, with defaults for a new object. It is
 * Serializable, and both the copy constructor and copyFrom take every field from another instance.
 */
package de.pelrozo.xcannon.game;

import java.io.Serializable;

@SuppressWarnings("serial")
public class GameInfo implements Serializable
{
	public enum Type
	{
		Invalid,
		SinglePlayer,
		TwoPlayer,
		Online,
		OnlineJoin,
	}

	public enum WorldSize
	{
		Small,
		Middle,
		Big
	}

	public enum AILevel
	{
		Easy,
		Normal,
		Hard
	}

	public enum LevelType
	{
		Random,
		GrassyLand,
		SandDesert,
		RockyDesert,
		RockyMountains,
	}

	public enum CastleSize
	{
		Normal,
		Big,
		Huge
	}

	public Type mType = Type.Invalid;
	
	public long mRandomSeed = 0;
	
	public WorldSize mWorldSize = WorldSize.Middle;
	public AILevel mAILevel = AILevel.Normal;
	public LevelType mLevelType = LevelType.Random;
	public CastleSize[] mCastleSize = new CastleSize[] { CastleSize.Normal, CastleSize.Normal };
	
	public boolean mTrajectoryHelp = false;
	public int mShotsPerTurn = 1;
	
	public  String mPlayer1Name, mPlayer2Name;

	public GameInfo()
	{

	}

	public GameInfo(GameInfo other)
	{
		copyFrom(other);
	}

	public final void copyFrom(GameInfo other)
	{
		mType = other.mType;
		mRandomSeed = other.mRandomSeed;
		mWorldSize = other.mWorldSize;
		mAILevel = other.mAILevel;
		mPlayer1Name = other.mPlayer1Name;
		mPlayer2Name = other.mPlayer2Name;
		mLevelType = other.mLevelType;
		// The castle size array is shared rather than copied, so changing an element through one
		// instance shows in the other.
		mCastleSize = other.mCastleSize;
		mTrajectoryHelp = other.mTrajectoryHelp;
		mShotsPerTurn = other.mShotsPerTurn;
		
	}


}
