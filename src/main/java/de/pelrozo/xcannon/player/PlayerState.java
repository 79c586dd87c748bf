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
	
	/** Gold owned by player. */
	public int gold;
	/** Base income of the castle (fixed at 150). */
	public int baseIncome;

	/** Headframe bonus of the castle. */
	public int headframeBonus;
	/** Cannon penalty of the castle. */
	public int cannonPenalty;
	/** Flag penalty of the castle. */
	public int flagPenalty;
	/** Income of the castle. */
	public int income;
	
	public PlayerState(Player player) {
		this.owner = player;
	}
}
