package de.pelrozo.xcannon.player;

/**
 * Container type for a variety of variables for a player.
 * All variables are public, no accessors used. A {@link Player} 
 * can return this from {@link getState()} to indicate all 
 * attributes defining its current state.
 */
public final class PlayerState {
	/** Player that is represented by this state. */
	final Player owner;
	
	/** Ammo owned by player. */
	public int ammo;
	/** Maximum powder value (fixed at 150). */
	public int maxPowder;

	/** Headframe bonus of the castle. */
	public int angle;
	/** Cannon penalty of the castle. */
	public int power;
	/** Flag penalty of the castle. */
	public int firstPlayer;
	/** Income of the castle. */
	public int cannons;
	
	public PlayerState(Player player) {
		this.owner = player;
	}
}
