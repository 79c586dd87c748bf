/*
 * Each run moves the aim overlay player's power by 2, up or down by the sign of direction, and
 * cancels the overlay's timer once the player is null.
 */
package de.pelrozo.xcannon.gameandroid;

import java.util.TimerTask;

/**
 * Power counterpart of AngleStepTask: each run changes the player's power.
 */
final class PowerStepTask extends TimerTask {
	final AimOverlay controls;
	private final int direction;
	
	public PowerStepTask(AimOverlay controls, int direction) {
		this.controls = controls;
		if (direction < 0) {
			this.direction = -2;
		} else {
			this.direction = 2;
		}
	}

	@Override
	public final void run() {
		if (controls.player != null) {
			controls.player.setPower(controls.player.getPower() + direction);
		} else {
			controls.timer.cancel();
		}
	}
}
