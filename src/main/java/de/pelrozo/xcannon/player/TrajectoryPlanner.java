/*
 * Simulates one shot step by step over a column height map, tracking its closest squared distance
 * to a target, and stops at landing or leaving the map.
 */
package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.game.Projectile;

public abstract class TrajectoryPlanner {
	/** Plan trajectory for a castle cannon. */
	static TrajectoryResult plan(int land[], Point2D cannonPos, Point2D target, int angle, int power, boolean mirrored, int wind) {
		TrajectoryResult result = new TrajectoryResult();
		result.startX = cannonPos.x;
		result.startY = cannonPos.y;
		result.power = power;
		result.angle = angle;
		// Starts at the maximum so the first in-bounds sample replaces it; it stays there if no
		// step lands inside the map.
		result.minDistSq = Integer.MAX_VALUE;
		
		Projectile flying = new Projectile(cannonPos, angle, power, mirrored);
		boolean done = false;
		while(!done) {
			flying.step(wind);
			int fx = flying.getX();
			// The bounds keep land[fx] a valid index.
			if(fx>0 && fx<land.length-2) {
				int fy = flying.getY();
				int dx = fx-target.x;
				int dy = fy-target.y;
				int distSq = dx*dx+dy*dy;
				result.minDistSq = (distSq<result.minDistSq) ? (distSq) : (result.minDistSq);
				
				// Flight continues only while y exceeds the column height by more than 16.
				if(fy>land[fx]+16) {
					// Land not reached yet
				} else {
					// Land reached
					done = true;
				}
			} else {
				// Left the landscape
				done = true;
			}
		}
		
		// May lie outside the map when flight left it.
		result.endX = flying.getX();
		result.endY = flying.getY();
		
		return result;
	}

}
