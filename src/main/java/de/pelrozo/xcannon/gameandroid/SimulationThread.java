/*
 * Runs the game loop on its own thread. While running and not paused, it updates the Battle, calls
 * onTick, and waits until at least 34 ms have passed since the previous frame. While paused or
 * without a game, it polls every 200 ms. startGame begins paused, so unpause is needed before any
 * update happens. stopGame clears running and joins, retrying after interruptions.
 */
package de.pelrozo.xcannon.gameandroid;

import android.util.Log;

import de.pelrozo.xcannon.game.Battle;

/**
 * <p>The SimulationThread handles that game data, changes are also pushed out
 * to the view if needed.</p>
 */
public final class SimulationThread extends Thread {
	private volatile boolean running = false;
	private volatile boolean paused = false;
	private long lastFrameTime = 0;
	private Battle game = null;

	public final void startGame() {
		running = true;
		paused = true;
		super.start();
	}

	public final void setGame(Battle game) {
		this.game = game;
	}
	
	public final void stopGame() {
		running = false;
		boolean retry = true;
		while (retry) {
			try{
				Log.i("xcannon", "joining game thread");
				join();
				retry = false;
			} catch (InterruptedException e) {
				Log.i("xcannon", "the sim thread wasnt stopped");
				e.printStackTrace();
			}
			if (retry) {
				try {
					Log.i("xcannon", "sleep 100");
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void pause() {
		paused = true;
	}

	public final void unpause() {
		paused = false;
	}

	@Override
	public final void run() {
		while (running) {
			if (!paused && game != null) {
				game.update();
				// Rechecks running so that no tick is sent once stopGame has begun during update.
				if (running) game.onTick();

				// wait until at least 34 ms have passed since the last frame
				long now = System.currentTimeMillis();
				while ((now - lastFrameTime) < 34) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {

					}
					now = System.currentTimeMillis();
				}

				lastFrameTime = now;
			} else {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
