package de.pelrozo.xcannon;

import android.util.Log;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.games.multiplayer.turnbased.i;

/**
 * The result passed to a() is cast to i, so any other result type throws ClassCastException.
 */
final class TakeTurnCallback implements l
{  
	final OnlineGameAct activity;
	
	private TakeTurnCallback(OnlineGameAct a)
	{
		activity = a;
	}
	
	/**
	 * The byte argument is ignored; this only forwards to the private constructor.
	 */
	TakeTurnCallback(OnlineGameAct a, byte b)
	{
		this(a);
	}
	
    @Override
	public final void a(k result) 
	{
    	Log.i("xcannon", "TakeTurnCallback");
    	
		i match = (i) result;
		
		match.a();
		
		if (!activity.handleMatchUpdate(match.b().e()))
		{
			Log.e("xcannon", "Player" + activity.playerId + " status of match is broken");
		}
	}
}
