package de.pelrozo.xcannon.player;

/**
 * Contains values how much items and such a player bought before shooting.
 * This way, all actions of a castle are bijective from game state to shot.
 */
public final class TurnData {
	/** How much powder this castle bought before shooting this cannon. */
	public byte powderCount = 0;
	/** How much balls this castle bought before shooting this cannon. */
	public byte ballCount = 0;
	/** How much cannons this castle bought before shooting this cannon. */
	public byte cannonCount = 0;
	/** How much flags this castle bought before shooting this cannon. */
	public byte flagCount = 0;
	/** How much headframe upgrades this castle bought before shooting this cannon. */
	public byte headframeCount = 0;

	/** Index of cannon in castle that was fired. */
	public byte cannonIndex = Byte.MAX_VALUE;
	/** Final angle uses for shot. */
	public byte angle = 45;
	/** Final power a castle's cannon used for shot. */
	public byte power = 50;
	
	public TurnData() {}
	public TurnData(TurnData copy) {
		this.powderCount      = copy.powderCount; 
		this.ballCount        = copy.ballCount; 
		this.cannonCount      = copy.cannonCount;
		this.flagCount        = copy.flagCount;
		this.headframeCount   = copy.headframeCount;
		this.cannonIndex      = copy.cannonIndex; 
		this.angle            = copy.angle; 
		this.power            = copy.power;
	}
	
}
