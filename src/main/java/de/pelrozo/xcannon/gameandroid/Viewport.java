package de.pelrozo.xcannon.gameandroid;

import android.graphics.Canvas;
import android.graphics.RectF;

import de.pelrozo.xcannon.game.Point2D;

/**
 * Maps between screen pixels and world coordinates. World y grows upward and screen y grows
 * downward.
 */
public final class Viewport {
	private int screenWidth = 320;
	private int screenHeight = 200;

	// center of the screen
	private float centerX = 0;
	private float centerY = 0;

	// screen pixels to world pixels ratio
	private float scale = (1f / 8);
	private float minScale = (1f / 8);

	private RectF worldBounds = null;

	public final float getScale() {
		return scale;
	}


	/**
	 * converts a point on the screen to world coordinates
	 *
	 * @param p the screen point
	 * @return the point in world coordinates
	 */
	public final Point2D toWorld(Point2D p) {
		Point2D ret = new Point2D();
		// Example: a 320x200 screen, scale 1/8 and center (0,0). Screen point (170,100) maps to
		// world (80,0).
		ret.x = (int) (centerX + (p.x - screenWidth / 2) / scale);
		ret.y = (int) (centerY - (p.y - screenHeight / 2) / scale);

		return ret;
	}

	public final void setBounds(float width, float height) {
		// The top is the world height and the bottom is 0, so height() is negative. The checks
		// below negate it.
		worldBounds = new RectF(0, height, width, 0);
		clampToBounds();
	}

	private void clampToBounds() {
		// Each clamp starts again from minScale, so zoom changes always pass through here.
		scale = minScale;
		if (worldBounds != null) {
			// never show more than the world
			if (screenWidth / scale > worldBounds.width()) {
				// Example: screen 320 and world 1000 at scale 1/8 would show 2560 units, so scale
				// rises to 0.32.
				scale = screenWidth / worldBounds.width();
			}
			if (screenHeight / scale > -worldBounds.height()) {
				scale = screenHeight / -worldBounds.height();
			}

			// clamp to left - right
			RectF screenBounds = new RectF(centerX - screenWidth / (2 * scale), centerY - screenHeight / (2 * scale),
											centerX + screenWidth / (2 * scale),
											centerY + screenHeight / (2 * scale));

			if (screenBounds.left < worldBounds.left) {
				centerX = worldBounds.left + screenBounds.width() / 2;
			} else if (screenBounds.right > worldBounds.right) {
				centerX = worldBounds.right - screenBounds.width() / 2;
			}

			// clamp to top - bottom
			if (screenBounds.top > worldBounds.top) {
				centerY = worldBounds.top - screenBounds.height() / 2;
			} else if (screenBounds.bottom < worldBounds.bottom) {
				centerY = worldBounds.bottom + screenBounds.height() / 2;
			}
		}
	}

	public final void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		clampToBounds();
	}

	public final void applyToCanvas(Canvas c) {
		
		// scale from world coordinates to screen coordinates
		c.scale(scale, -scale);
		// Because y is negated, shifting by screen height over scale puts world y=0 at the
		// screen's bottom edge.
		c.translate(-0, -screenHeight / scale);
	}

	public final void zoomOut() {
		minScale = scale;

		// The next zoom level is taken from the current effective scale.
		minScale *= 0.005f;

		// lower limit for the scale
		if (minScale < 0.0009765625) {
			// The limit is 1/1024.
			minScale = 0.0009765625f;
		}

		clampToBounds();
	}


	public final void moveToBottom() {
		// making centerY big enough to make the view always show the bottom
		centerY = -50000;
		clampToBounds();
	}
}
