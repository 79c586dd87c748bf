package de.pelrozo.xcannon.game;

/**
 * Battle makes none of these calls while muted. onIdle comes once after each shot, and
 * onGameOver reports the winner.
 */
public interface BattleListener {

    /**
     * Called when no projectile has been flying for a while.
     */
    public void onIdle();

    /**
     * Called when a king has died.
     *
     * @param winnerIndex the index of the other player, who wins.
     */
    public void onGameOver(final int winnerIndex);

    /**
     * Called after each turn advance; both indices are equal when the same player continues.
     *
     * @param before the index of the player before the advance
     * @param after the index of the player after the advance
     */
    public void onTurnAdvanced(final int before, final int after);

    /**
     * Called when a player has fired a shot
     */
    public void onFired();
}
