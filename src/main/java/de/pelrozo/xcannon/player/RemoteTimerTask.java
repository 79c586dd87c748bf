package de.pelrozo.xcannon.player;

import android.util.Log;

import de.pelrozo.xcannon.game.Castle;

import java.util.TimerTask;

/**
 * Timer task that performs one step of a remote player's received turns per run.
 * The timer is stopped once a shot was fired or the turn was finished.
 */
final class RemoteTimerTask extends TimerTask {
	final RemotePlayer player;
	
	RemoteTimerTask(RemotePlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		boolean timerDone = true;
		if(player.turns != null && !player.turns.isEmpty()) {
			TurnData turn = (TurnData)(player.turns.peek());
			if(turn.headframeCount>0) {
				player.buy(Castle.Buyable.Headframe);
				turn.headframeCount--;
				Log.d("xcannon", "Remote player buys headframe");
				timerDone = false;
			} else if(turn.cannonCount>0) {
				player.buy(Castle.Buyable.Cannon);
				turn.cannonCount--;
				Log.d("xcannon", "Remote player buys cannon");
				timerDone = false;
			} else if(turn.flagCount>0) {
				player.buy(Castle.Buyable.Flag);
				turn.flagCount--;
				Log.d("xcannon", "Remote player buys flag");
				timerDone = false;
			} else if(turn.powderCount>0) {
				player.buy(Castle.Buyable.Powder);
				turn.powderCount--;
				Log.d("xcannon", "Remote player buys powder");
				timerDone = false;
			} else if(turn.ballCount>0) {
				player.buy(Castle.Buyable.Balls);
				turn.ballCount--;
				Log.d("xcannon", "Remote player buys ball");
				timerDone = false;
			} else if(turn.cannonIndex>=player.getCastle().getCannons().size()) {
				// Signal that no further shot should be fired and proceed
				Log.d("xcannon", "Remote player finishes turn");
				player.sendEndTurn();
			} else {
				if(player.getSelectedCannon()!=player.getCastle().getCannons().get(turn.cannonIndex)) {
					// Selects a new cannon for the new shot
					player.setCannonIndex(turn.cannonIndex);
					Log.d("xcannon", "Remote player selects cannon");
					timerDone = false;
				} else {
					int angle = player.getAngle();
					if(turn.angle == angle || turn.angle<0 || turn.angle>90) {
						player.setPower(turn.power);
						Log.d("xcannon", "Remote player fires cannon");
						player.fire();
					} else {
						// Move a quarter of the remaining difference, at least one degree
						int diff = turn.angle - angle;
						int i1;
						if(diff<0)
							i1 = -1;
						else
							i1 = 1;
						i1 = (diff/4)==0 ? (i1) : (diff/4);
						player.setAngle(angle+i1);
						Log.d("xcannon", "Remote player adjusts angle "+(angle+i1));
						timerDone = false;
					}
				}
			}
		} else {
			Log.d("xcannon", "Remote player no turn data");
		}

		if(timerDone) {
			player.timer.cancel();
			player.timer = null;
			player.timerTask = null;
			if(player.turns != null) player.turns.poll();
		} else {
			player.game.onTick();
		}
	}
}
