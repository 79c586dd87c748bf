/*
 * Values of one planned shot: start, end, closest squared target distance.
 */
package de.pelrozo.xcannon.player;

public final class TrajectoryResult {
	public int startX, startY;
	public int endX, endY;
	public int minDistSq;
	public int angle, power;
}
