/*
 * Timer task that runs one AI state-machine step each time it fires, by calling
 * AIPlayer.onTimerTick.
 */
package de.pelrozo.xcannon.player;

import java.util.TimerTask;

final class AITimerTask extends TimerTask
{
    final AIPlayer player;
    
    AITimerTask(AIPlayer player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        AIPlayer.onTimerTick(player);
    }
}
