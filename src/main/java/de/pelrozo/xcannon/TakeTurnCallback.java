/*
 * Receives the result of a turn-based match update and passes the match's data to the activity's
 * handleMatchUpdate. When that call returns false, it logs an error that includes the activity's
 * player id.
 */
package de.pelrozo.xcannon;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

/**
 * Hands the match data of a taken turn to the activity.
 */
final class TakeTurnCallback implements ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>
{  
	final OnlineGameAct activity;
	
	TakeTurnCallback(OnlineGameAct a)
	{
		activity = a;
	}
	
    @Override
	public final void onResult(TurnBasedMultiplayer.UpdateMatchResult result) 
	{
    	Log.i("xcannon", "TakeTurnCallback");
    	
		if (!activity.handleMatchUpdate(result.getMatch().getData()))
		{
			Log.e("xcannon", "Player" + activity.playerId + " status of match is broken");
		}
	}
}
