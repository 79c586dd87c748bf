package de.pelrozo.xcannon.player;

import android.util.Log;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.EffectFactory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Timer;

/**
 * Player class to represent remote players.
 * Received turns are performed step by step by a {@link RemoteTimerTask}.
 */
public final class RemotePlayer extends Player {
	Timer timer;
	Deque turns = null;
	RemoteTimerTask timerTask;
	
	/**
	 * Creates a new remote player.
	 */
	public RemotePlayer(Battle g, int playerIndex, String name) {
		super(g, null, playerIndex, name);
	}

	/** Plays an effect, then sets the angle of the current cannon. */
	@Override
	public final void setAngle(int a) {
		game.getEffectFactory().playSound(EffectFactory.UI_CHANGE_ANGLE, 0.4f);
		super.setAngle(a);
	}

	/**
	 * Setting the turn queue, enforces the remote player to perform this turns as fast as possible.
	 * @param received Turns to perform; copies of them are stored.
	 */
	public final void setTurns(Deque received) {
		this.turns = new ArrayDeque();
		Iterator it = received.iterator();
		while(it.hasNext())
			this.turns.add(new TurnData((TurnData)(it.next())));
		this.activate();
	}

	/** We are computer-controlled. */
	@Override
	public final boolean isHuman() {
		return false;
	}
	
	@Override
	public final void activate() {
		super.activate();
		if(turns != null) {
			Log.d("xcannon", "Remote player becomes active and has "+turns.size()+" turns to perform");
		    if(!this.turns.isEmpty()) {
		    	if(timer != null) {
		    		Log.e("xcannon", "Timer of remote player is already running!");
		    		timer.cancel();
		    		timer = null;
		    	}
				// Start timer for performing the received turns.
		    	this.timer = new Timer();
		    	this.timerTask = new RemoteTimerTask(this);
		    	timer.schedule(timerTask, 500, 200);
			}
		} else {
			Log.d("xcannon", "Remote player becomes active, no turn data");
		}
	}
	@Override
	public final void deactivate() {
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
	}

}
