/*
 * A human-controlled player. Each change to angle, power, the selected cannon or a successful
 * purchase rebuilds the predicted trajectory list and then calls the battle's onTick. The list is
 * filled only after enableTrajectoryHelp has been called and a cannon is selected; otherwise each
 * rebuild leaves it empty, and firing clears it.
 */
package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.EffectFactory;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.game.Projectile;

/**
 * Local human player. It keeps its predicted trajectory for display.
 */
public final class HumanPlayer extends Player 
{
    private boolean active;

    public HumanPlayer(Battle game, TurnHistory history, int playerIndex, String name)
    {
        super(game, history, playerIndex, name);
        // Inactive at first, so the rebuild below only clears the trajectory.
        this.active = false;
        rebuildTrajectory();
    }

    private void rebuildTrajectory()
    {
        // Cleared first, so without help or without a selected cannon the list stays empty.
        trajectory.clear();

        // Build trajectory
        if (active && hasSelectedCannon())
        {
            // Steps a Projectile built like a real shot, with zero wind when this castle's flag is
            // broken, and records every position up to and including the first one with y below 0.
            int windStrength = getCastle().flag.mBroken ? 0 : game.getWindStrength();
            Projectile projectile = new Projectile(getCannonPosition(), getAngle(), getPower(), isMirrored());
            boolean exit = false;
            while (!exit)
            {
                projectile.step(windStrength);

                int x = projectile.getX();
                int y = projectile.getY();
                trajectory.add(new Point2D(x, y));
                if (y < 0)
                {
                    exit = true;
                }
            }
        }
    }
	
    @Override
    public final void setAngle(int angle)
    {
        int oldAngle = super.getAngle();
        super.setAngle(angle);

        // Compared with the value read back after super.setAngle, so a request that leaves the
        // angle unchanged plays no sound and skips the rebuild.
        if (oldAngle != super.getAngle())
        {
            this.game.getEffectFactory().playSound(EffectFactory.UI_CHANGE_ANGLE, 0.4F);
            rebuildTrajectory();
            this.game.onTick();
        }
    }

    @Override
    public final boolean isHuman() 
    {
        return true;
    }

    @Override
    public final boolean buy(Castle.Buyable b)
    {
        boolean result = super.buy(b);
        // Only a successful purchase rebuilds, because the prediction depends on the flag's state
        // and on whether a cannon is selected.
        if (result)
        {
            rebuildTrajectory();
            this.game.onTick();
        }

        return result;
    }

    @Override
    public final void activate()
    {
        super.activate();
        rebuildTrajectory();
    }

    @Override
    public final void setCannonIndex(int index) 
    {
        super.setCannonIndex(index);
        rebuildTrajectory();
        this.game.onTick();
    }

    @Override
    public final void setPower(int power)
    {
        int oldPower = super.getPower();
        super.setPower(power);
        if (super.getPower() != oldPower)
        {
            game.getEffectFactory().playSound(EffectFactory.UI_CHANGE_POWER, 0.4F);
            rebuildTrajectory();
            game.onTick();
        }
    }

    public final void enableTrajectoryHelp()
    {
        // Sets the flag without rebuilding; the trajectory appears on the next activate or aiming
        // change.
        this.active = true;
    }
	
    @Override
    public final boolean fire()
    {
        // Cleared before the shot, so the prediction is gone once firing starts.
        trajectory.clear();
        return super.fire();
    }
}
