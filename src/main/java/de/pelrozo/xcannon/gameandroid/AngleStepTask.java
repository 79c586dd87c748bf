package de.pelrozo.xcannon.gameandroid;

import java.util.TimerTask;

/**
 * Repeatedly turns the controls' player by one angle unit per run, in a fixed direction.
 */
final class AngleStepTask extends TimerTask {
	final AimOverlay controls;
	private final int direction;
	
	/**
	 * Creates a task that changes the player's angle by one step each time it is run.
	 * 
	 * @param controls The controls holding the player and the timer.
	 * @param direction Negative values decrease the angle, all others increase it.
	 */

	public AngleStepTask(AimOverlay controls, int direction) {
		this.controls = controls;
		// Zero counts as an increase, so every step moves the angle by exactly one unit.
		if (direction < 0) {
			this.direction = -1;
		} else {
			this.direction = 1;
		}
	}

	
	@Override
	public final void run() {
		if (controls.player != null) {
			controls.player.setAngle(controls.player.getAngle() + direction);
		} else {
			// Once no player is set, the controls' timer is cancelled so this repeating task ends.
			controls.timer.cancel();
		}
	}
}
