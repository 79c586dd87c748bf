/*
 * Plays the computer's turns as a state machine driven by a java.util.Timer. activate sets
 * Shopping and starts ticks after 500 ms, then every 200 ms; each tick runs one step in
 * onTimerTick. Shopping buys one item per tick until nothing more is bought, and Aiming selects an
 * intact cannon, picks a target and plans angle and power from simulated trajectories.
 * AdjustCannon turns the cannon part of the way per tick, and FireCannon shoots. The state and the
 * planned angle and power carry over between ticks; a tick in Exit or Invalid cancels the timer.
 */
package de.pelrozo.xcannon.player;

import android.util.Log;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.game.Powder;
import de.pelrozo.xcannon.game.RandomUtil;

import java.util.Random;
import java.util.Timer;

public final class AIPlayer extends Player
{		
    /**
     * Invalid and Exit have no step of their own: a tick in either one stops the timer.
     */
    enum State
    {
        Invalid,
        Shopping,
        Aiming,
        AdjustCannon,
        FireCannon,
        Exit;
    }

    /**
     * Read and written by timer ticks, which run on the Timer's background thread.
     */
    State state;
    Timer timer;
    AITimerTask timerTask;
    /**
     * Planned angle and power written by aimAt and read on later AdjustCannon ticks.
     */
    int angle;
    int power;
    /**
     * Decides how much noise aimAt adds and whether shopping may buy a headframe.
     */
    private final GameInfo.AILevel aiLevel;
    /**
     * The AI's own draws (target, aim noise). A replay makes none of them, so they must not come
     * from the seeded generator that the wind uses; this one is seeded from it once, at creation.
     */
    private final Random random = new Random(RandomUtil.randomInRange(0, Integer.MAX_VALUE - 1));

    /**
     * The AI is always player index 1, so the opponent castle used by pickTarget is index 0.
     */
    public AIPlayer(Battle game, TurnHistory history, String name, GameInfo.AILevel aiLevel)
    {
        super(game, history, 1, name);
        this.state = State.Invalid;
        this.angle = 0;
        this.power = 0;
        this.aiLevel = aiLevel;
    }
    
    /**
     * Selects the first unbroken cannon in list order and reports whether one exists; if none is
     * intact, the current selection is left as it was.
     */
    final boolean selectIntactCannon()
    {
        boolean cannonSelected = false;
        for (int index = 0; index < getCastle().getCannons().size(); index++)
        {
            if (!this.getCastle().getCannons().get(index).isBroken())
            {
                cannonSelected = true;
                setCannonIndex(index);
                break;
            }
        }
        return cannonSelected;
    }

    /**
     * Buys at most one item per call, chosen by gold level. At 90% or more it tries cannon,
     * headframe (never on Easy), flag, powder under 90%, then balls under 90%. Above 40% with no
     * working cannon, it tries only a cannon; otherwise powder under 50%, balls under 50%, then a
     * missing flag. At 40% or less, it buys a cannon if none works, else balls or powder under
     * 20%. The return value says whether anything was bought, and it keeps Shopping going.
     */
    final boolean shopForCastle()
    {
        boolean purchased = true;
        Castle castle = getCastle();
        // Integer percentages rounded down: 179 gold of 200 gives 17900 / 200 = 89, so the 90%
        // branch is not taken.
        int goldPercent = (castle.getGold() * 100) / castle.getMaxGold();
        int ballPercent = (castle.getBalls().size() * 100) / castle.getBallSlotCount();
        int powderPercent = (castle.getPowder() * 100) / castle.getMaxPowder();

        boolean hasHeadframe = castle.headframe.isUsable();
        boolean hasFlag = !castle.flag.mBroken;
        int cannonPercent = 0;
        for (Cannon cannon : castle.getCannons())
        {
            if (!cannon.isBroken())
            {
                cannonPercent++;
            }
        }
        // One intact cannon out of 3 gives 100 / 3 = 33; only all cannons intact gives 100.
        cannonPercent = (cannonPercent * 100) / castle.getCannons().size();

        if (goldPercent >= 90)
        {
            // The || chain stops at the first successful purchase; a condition that fails or a buy
            // that returns false moves on to the next item.
            if (((cannonPercent < 100) && buy(Castle.Buyable.Cannon))
                || ((!hasHeadframe) && (aiLevel != GameInfo.AILevel.Easy) && buy(Castle.Buyable.Headframe))
                || ((!hasFlag) && buy(Castle.Buyable.Flag))
                || ((powderPercent < 90) && buy(Castle.Buyable.Powder))
                || ((ballPercent < 90) && buy(Castle.Buyable.Balls)))
            {
                // Found something to buy
            }
            else
            {
                purchased = false;
            }
        }
        else if (goldPercent > 40)
        {
            if (cannonPercent == 0)
            {
                if (!buy(Castle.Buyable.Cannon))
                {
                    purchased = false;
                }
            }
            else if (((powderPercent < 50) && buy(Castle.Buyable.Powder))
                    || ((ballPercent < 50) && buy(Castle.Buyable.Balls))
                    || ((!hasFlag) && buy(Castle.Buyable.Flag)))
            {
                // Found something to buy
            }
            else
            {
                purchased = false;
            }
        }
        else
        {
            if (cannonPercent == 0)
            {
                if (!buy(Castle.Buyable.Cannon))
                {
                    purchased = false;
                }
            }
            else if (((ballPercent < 20) && buy(Castle.Buyable.Balls))
                    || ((powderPercent < 20) && buy(Castle.Buyable.Powder)))
            {
                // Found something to buy
            }
            else
            {
                purchased = false;
            }
        }
        return purchased;
    }

    /**
     * Replacing any running timer means two timers never drive the same state machine at once.
     */
    private void startTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timerTask = new AITimerTask(this);
        timer.schedule(timerTask, 500, 200);
    }

    // Runs one step of the AI state machine on each timer tick
    static void onTimerTick(AIPlayer player)
    {
        Log.i("xcannon", "AI timer tick in state " + player.state.toString());
        
        // Each tick does at most one step; purchases and cannon turns also call the battle's
        // onTick.
        switch (player.state)
        {
        case Shopping:
            if (!player.shopForCastle())
            {
                // Shopping ends only on the first tick where nothing was bought.
                player.state = State.Aiming;
            }
            else
            {
                player.game.onTick();
            }
            break;
        case Aiming:
            if (player.selectIntactCannon())
            {
                Point2D target = player.pickTarget();
                player.aimAt(target);
                // The chosen target is recorded in history, which activate clears at the start of
                // each turn.
                player.history.add(target);
                player.state = State.AdjustCannon;
            }
            else
            {
                player.state = State.Exit;
                player.sendEndTurn();
            }
            break;
        case AdjustCannon:
            if (player.hasSelectedCannon())
            {
                // Power is applied at once every tick; only the angle moves gradually.
                player.setPower(player.power);
                int currAngle = player.getAngle();
                if (currAngle != player.angle)
                {
                    int angleDiff = player.angle - currAngle;
                    int dir = (angleDiff < 0) ? -1 : 1;
                    // A quarter of the remaining gap, truncated toward zero: from 40 toward 70 the
                    // steps are 7, 5, 4, 3, 2, 2, 1, and so on.
                    int angleStep = angleDiff / 4;
                    // A step of 0 would never reach the target angle
                    if (angleStep == 0)
                    {
                    	angleStep = dir;
                    }
                    player.setAngle(currAngle + angleStep);
                    player.game.onTick();
                }
                else
                {
                    player.state = State.FireCannon;
                }
            }
            else
            {
                player.state = State.Exit;
                player.sendEndTurn();
            }
            break;
        case FireCannon:
            // Only a failed shot sends the end of the turn from here; in both cases the state
            // becomes Exit, and the next tick stops the timer.
            if (!player.fire())
            {
                player.sendEndTurn();
            }
            player.state = State.Exit;
            break;
        // Here the timer is cancelled from inside its own task, which stops any later ticks.
        default:
            Log.i("xcannon", "AI timer cancel");
            player.timer.cancel();
            player.timer = null;
            player.timerTask = null;
            break;
        }
    }

    /**
     * Plans a shot in two passes. A coarse pass tries angles 40 to 80 in steps of 10, raising
     * power by 15 until the best landing lies in the chosen half and within 80 of the target's x.
     * A fine pass then tries every degree within 9 of the best angle at the final power. After
     * that, difficulty noise is added and the result is clamped to angle 10..90 and power 10..100.
     * Always returns true.
     */
    private boolean aimAt(Point2D target)
    {
        int windStrength;
        // A broken flag on this castle makes both this plan and the human trajectory ignore the
        // wind.
        if (!getCastle().flag.mBroken) {
        	windStrength = game.getWindStrength();
        } else {
        	windStrength = 0;
        }
        
        // For this player at index 1, minX is 0 and maxX is half the width of the height map, so
        // with 800 heights a landing counts between columns 0 and 400.
        int minX = ((playerIndex + 1) % 2) * game.getHeights().length / 2;
        int maxX = minX + game.getHeights().length / 2;
        TrajectoryResult bestResult = null;
        Cannon selectedCannon = getSelectedCannon();
        int goldPercent = (getCastle().getGold() * 100) / getCastle().getMaxGold();
        // True for negative wind with player 0 or positive wind with player 1. Gold above 50%
        // starts at power 70 unless the wind matches and is stronger than 50 in size; otherwise
        // the search starts at 50.
        boolean windMatches = ((windStrength < 0) && (getPlayerIndex() == 0)) || ((windStrength > 0) && (getPlayerIndex() == 1));
        int testPower;
        if ((goldPercent > 50) && ((!windMatches) || (Math.abs(windStrength) <= 50))) {
        	testPower = 70;
        } else {
        	testPower = 50;
        }
        // Keep going until endX is close enough to target
        boolean exit = false;
        int targetDistance = 80;
        while (!exit)
        {
            // Determine local best trajectory
            for (int testAngle = 40; testAngle <= 80; testAngle += 10)
            {
                // Evaluate new plan
                TrajectoryResult result = TrajectoryPlanner.plan(game.getHeights(), selectedCannon.getPosCenter(), target, testAngle, testPower, isMirrored(), windStrength);
                // bestResult carries over between power rounds, so a higher power replaces it only
                // with a trajectory that passes strictly closer to the target.
                if ((bestResult == null) || (result.minDistSq < bestResult.minDistSq)) {
                	bestResult = result;
                }
            }

            if ((bestResult.endX >= minX) && (bestResult.endX <= maxX) && (Math.abs(bestResult.endX - target.x) < targetDistance))
            {
                // Point inside our area, and close enough to target
                exit = true;
            }
            else
            {
                // Increase power
                testPower += 15;
                // Starting at 50, the rounds are 50, 65, 80 and 95; the next raise is capped to
                // 100, which ends the search even with no close landing. The fine pass then runs
                // at power 100, a power the coarse pass never tried.
                if (testPower > 100)
                {
                    testPower = 100;
                    exit = true;
                }
            }
        }

        // Optimize result
        int startAngle = bestResult.angle - 9;
        // The fine pass covers 19 angles; a best angle of 60 gives 51 to 69. A new result replaces
        // the old one only when strictly closer.
        int endAngle = bestResult.angle + 9;
        TrajectoryResult optimized = bestResult;
        int a = startAngle;
        while (a <= endAngle) {
            // Evaluate new plan
            TrajectoryResult result = TrajectoryPlanner.plan(game.getHeights(), selectedCannon.getPosCenter(), target, a, testPower, isMirrored(), windStrength);
            if (result.minDistSq < optimized.minDistSq) {
            	optimized = result;
            }
            a++;
        }
        
        // Set into angle/power and add noise according to difficulty level
        angle = optimized.angle;
        power = optimized.power;
        
        // Noise comes from the AI's own generator. Easy adds -9..9 degrees and -5..5 power, Normal
        // adds -5..5 degrees and -2..2 power, and Hard adds -1..1 degrees and leaves power exact.
        switch (aiLevel)
        {
        case Easy:
            angle += RandomUtil.randomInRange(random, -9, 9);
            power += RandomUtil.randomInRange(random, -5, 5);
            break;
        case Hard:
            angle += RandomUtil.randomInRange(random, -1, 1);
            break;
        case Normal:
            angle += RandomUtil.randomInRange(random, -5, 5);
            power += RandomUtil.randomInRange(random, -2, 2);
            break;
        default:
            break;
        }
        // Clamping comes after noise: a planned 88 degrees plus 5 becomes 90.
        if (this.angle > 90) {
        	angle = 90;
        }
        if (this.angle < 10) {
        	angle = 10;
        }
        if (this.power < 10) {
        	power = 10;
        }
        if (this.power > 100) {
        	power = 100;
        }
        return true;
    }
	
    /**
     * Draws val in 0..100 and chooses the target from it. val below 20 aims at a usable headframe;
     * an unusable headframe falls to the cannon branch. Below 50 it aims at the last intact cannon
     * in list order, and below 70 at a random powder. Every other case, and a branch that finds no
     * intact cannon or no powder, keeps the king at x + 12.
     */
    final Point2D pickTarget()
    {
        Castle castle = game.getCastle((playerIndex + 1) % 2);
        Point2D target = new Point2D();
        // Default target is the king
        target.x = castle.king.x + 12;
        target.y = castle.king.y;
        
        // Check target of opposite player
        int val = RandomUtil.randomInRange(random, 0, 100);
        if ((val < 20) && castle.headframe.isUsable())
        {
            // Headframe
            target.x = castle.headframe.x;
            target.y = castle.headframe.y;
        }
        else if (val < 50)
        {
            // Last cannon that is not broken
            for (Cannon cannon : castle.getCannons())
            {
                if (!cannon.isBroken())
                {
                    target.x = cannon.getPosCenter().x;
                    target.y = cannon.getPosCenter().y;
                }
            }
        }
        else if (val < 70)
        {
            // Powder
            if (castle.getPowders().size() != 0)
            {
                // Picks a powder index from 0 to size - 1, so this is reached only when at least
                // one powder exists.
                int index = RandomUtil.randomInRange(random, 0, castle.getPowders().size() - 1);
                Powder pow = castle.getPowders().get(index);
                target.x = pow.x;
                target.y = pow.y;
            }
        }
        return target;
    }

    @Override
    public final void setAngle(int angle)
    {
        super.setAngle(angle);
    }

    @Override
    public final boolean isHuman() 
    {
        return false;
    }

    @Override
    public final void activate()
    {
        // History is cleared and the state set to Shopping before the timer starts, so the first
        // tick, 500 ms later, begins with purchases.
        super.activate();
        this.history.clear();

        state = State.Shopping;
        startTimer();
    }
    
    @Override
    public final void deactivate()
    {
        // Only the timer is stopped; state, angle and power keep their values.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public final void onTurnEnd()
    {
        // The timer restarts only when the battle's turn index is this player's; the state is left
        // unchanged, so ticks continue from whatever state it holds.
        if (this.game.getTurnIndex() == this.getPlayerIndex())
        {
            startTimer();
        }
    }
}
