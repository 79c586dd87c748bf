package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Point2D;

import java.util.ArrayList;

/**
 * Abstract base class for players, i.e. controllers for castles in a battle.
 */
public abstract class Player {
	/**
	 * Current index of cannon that is (or last was) selected by this player, or
	 * -1 if no cannon is (was) selected.
	 */
	protected int selectedIndex = -1;

	/** History list returned by {@link #getHistory()}. */
	protected ArrayList history = new ArrayList();

	/** Predicted trajectory returned by {@link #getTrajectory()}, drawn as the trail. */
	protected ArrayList trajectory = new ArrayList();
	
	/** Points to a listener for player turns (may be null). */
	protected TurnHistory listener = null;
	
	/** Just for counting fired shots. */
	private int shotCount = 0;
	
	/** Historic data of the currently active turn. */
	protected TurnData turn = null;
	
	/** Reference to the game this player is playing. */
	protected final Battle game;
	
	/** Index of this player. */
	protected final int playerIndex;
	
	/** Name of this player. */
	protected final String name;
	
	/**
	 * Creates a new player.
	 * @param g Instance of the {@link Battle} this player is playing on.
	 * @param listener Pointer to turn history listener for this player. Might be null.
	 * @param playerIndex Index of castle this player is controlling within the battle.
	 * @param name Name of this player.
	 */
	public Player(Battle g, TurnHistory listener, int playerIndex, String name) {
		this.game = g;
		this.listener = listener;
		this.playerIndex = playerIndex;
		this.name = name;
	}
	
	/** Return current state of this player's castle. */
	public final PlayerState getState() {
		PlayerState state = new PlayerState(this);
		Castle castle = getCastle();
		state.gold = castle.getGold();
		state.baseIncome = 150;
		state.headframeBonus = castle.getHeadframeBonus();
		state.cannonPenalty = castle.getCannonPenalty();
		state.flagPenalty = castle.getFlagPenalty();
		state.income = castle.getIncome();
		return state;
	}
	
	/** Set the power level of the current cannon. */
	public void setPower(int p) {
		Cannon cannon = getSelectedCannon();
		if(cannon != null)
			cannon.setPowder(p);
	}

	/** Select another cannon for shooting. */
	public void setCannonIndex(int i) {
		selectedIndex = i;
	}
	
	/**
	 * Selects the first intact cannon of this player's castle that lies within
	 * 24 pixels of the given position, or no cannon if there is none.
	 */
	public final void selectCannonAt(Point2D worldPos) {
		if(!isHuman() || game.isAnyKingDead() || game.isProjectileActive())
			return;
		int index = -1;
		for(int i=0; i<getCastle().getCannons().size(); i++) {
			Cannon cannon = getCastle().getCannons().get(i);
			if(!cannon.isBroken()) {
				if(cannon.getPosCenter().distanceTo(worldPos)<=24) {
					index = i;
					break;
				}
			}
		}
		if(selectedIndex!=index) {
			setCannonIndex(index);
		}
	}

	/**
	 * Set the angle of the current cannon.
	 */
	public void setAngle(int a) {
		Cannon cannon = getSelectedCannon();
		if(cannon != null)
			cannon.setAngle(a);
	}

	/**
	 * Buys the given item for this player's castle and counts it in the current turn.
	 * @return true, if the item could be bought.
	 */
	public boolean buy(Castle.Buyable which) {
		if(canBuy(which)) {
			game.buy(which, playerIndex);
			switch(which) {
				case Powder:    turn.powderCount++; break;
				case Balls:     turn.ballCount++;    break; 
				case Flag:      turn.flagCount++;    break;
				case Headframe: turn.headframeCount++; break;
				case Cannon:    turn.cannonCount++; break;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Test, whether this player can buy something.
	 */
	public final boolean canBuy(Castle.Buyable which) {
		return getCastle().canBuy(which);
	}
	
	/**
	 * Called to query, whether this player is human (touching the screen) or computer-
	 * controlled.
	 * @return true, if this is a human player.
	 */
	public abstract boolean isHuman();

	// -- INTERNAL STUFF --
	
	/**
	 * To be called in children of this class when they are made the
	 * active player.
	 */
	public void activate() {
		// First of all: Validate cannon selection!
		Cannon c = getSelectedCannon();
		if(c==null || c.isBroken())
			setCannonIndex(-1);
		
		// Start new turn data.
		turn = new TurnData();
	}
	/** Remove from active */
	public void deactivate() {
	}

	/** Called when a turn ends; does nothing by default. */
	public void onTurnEnd() {
		
	}

	/** Start shooting with the selected cannon of this player. */
	public boolean fire() {
		boolean ready = !game.isAnyKingDead() && !game.isProjectileActive();
		if(ready)
			ready = game.isCannonReady(selectedIndex);
		if(ready) {
			shotCount++;
		}
		
		if((ready) && listener!=null) {
			turn.cannonIndex = (byte)selectedIndex;
			turn.power = (byte)getPower();
			turn.angle = (byte)getAngle();
			listener.addTurn(turn);
		}
		if(ready) {
			game.fire(selectedIndex);
		}
		return ready;
	}

	/** Return the index of this player. */
	public final int getPlayerIndex() {
		return playerIndex;
	}

	/** Return the colour of this player's castle, which the HUD, shop and win dialog are tinted with. */
	public final int getCastleColor() {
		return getCastle().getColor();
	}

	/** Return the name of this player. */
	public final String getName() {
		return name;
	}

	/** Return amount of gold in castle. */
	public final int getCastleGold() {
		return getCastle().getGold();
	}

	/** Return the income of the castle. */
	public final int getCastleIncome() {
		return getCastle().getIncome();
	}

	/** Return how much shots this player fired this game. */
	public final int getShotCount() {
		return shotCount;
	}

	/** Return score of this castle. */
	public final int getScore() {
		return (int)(1.0/(shotCount/2+1)*400.0+1.0);
	}

	/** True, if this player's castle is still intact. */
	public final boolean isCastleIntact() {
		return !getCastle().flag.mBroken;
	}
	
	/**
	 * @return true, if this player controls the castle with index 1, the mirrored one on the right.
	 */
	public final boolean isMirrored() {
		return 1==playerIndex;
	}

	/** True, if castle has still balls to fire. */
	public final boolean hasBalls() {
		return !getCastle().getBalls().isEmpty();
	}
	
	/**
	 * Tests whether requested power of current cannon can be delivered by the gunpowder owned by this player.
	 */
	public final boolean isPowerAllowed() {
		Cannon cannon = getSelectedCannon();
		return (cannon==null) || (cannon.getPowder()<=getCastle().getPowder());
	}

	/**
	 * Ends this player's turn and records the end in the turn history.
	 */
	public final void sendEndTurn() {
		// Check if this call makes sense at all
		if(game.getTurnIndex()!=playerIndex)
			return;
		turn.cannonIndex = Byte.MAX_VALUE;
		if(listener!=null)
			listener.addTurn(turn);
		game.endTurn();
	}

	/** True, if this player has selected a cannon. */
	public final boolean hasSelectedCannon() {
		return selectedIndex>=0;
	}
	
	/** Return position of cannon on screen (if any is selected). */
	public final Point2D getCannonPosition() {
		Point2D pos = new Point2D();
		Cannon cannon = getSelectedCannon();
		if (cannon != null) {
			pos.x = cannon.getPosCenter().x;
			pos.y = cannon.getPosCenter().y;
		}
		return pos;
	}

	/** Return angle of currently selected cannon (-1 if no cannon is selected). */
	public final int getAngle() {
		Cannon cannon = getSelectedCannon();
		return (cannon!=null)?(cannon.getAngle()):-1;
	}

	/** Return power of currently selected cannon (-1 if no cannon is selected). */
	public final int getPower() {
		Cannon cannon = getSelectedCannon();
		return (cannon!=null)?(cannon.getPowder()):-1;
	}
	
	/**
	 * Get castle of this player.
	 */
	protected final Castle getCastle() {
		return game.getCastle(playerIndex);
	}
	
	/** Get pointer to selected cannon. Returns null if no cannon is currently selected. */
	protected final Cannon getSelectedCannon() {
		return (selectedIndex>=0 && selectedIndex<getCastle().getCannons().size())
			?(getCastle().getCannons().get(selectedIndex)):(null);
	}

	/** Return history list. */
	public final ArrayList getHistory() { return history; }
	/** Return the predicted trajectory. */
	public final ArrayList getTrajectory() { return trajectory; }

}
