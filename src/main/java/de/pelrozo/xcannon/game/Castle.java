package de.pelrozo.xcannon.game;

import java.util.ArrayList;
import java.util.Iterator;

//----------------------------------------------------------------------------------------------------
public final class Castle
//----------------------------------------------------------------------------------------------------
{
	// Items that can be bought with the castle's gold
	public enum Buyable
	{
		Powder,		
		Balls,
		Flag,
		Headframe,
		Cannon
	}

	// ----------------------------------------------------------------------------------------------------
	public Castle(Point2D pixelOrigin, int columns, int rows, boolean isEnemyCastle)
	// ----------------------------------------------------------------------------------------------------
	{
		origin = pixelOrigin;
		mirrored = isEnemyCastle;
		layout = new int[rows][columns];
		// Bounds span columns*8 by rows*8 pixels from the origin, e.g. 10 columns give 80 pixels.
		// Rows must be at least 1, since layout[0] is read.
		bounds = new Bounds(origin.y + layout.length * mTileSize, origin.x, origin.x + layout[0].length * mTileSize, origin.y);

		if (!isEnemyCastle)
		{
			color = 0xFF527DAC;
		}
		else
		{
			color = 0xFFB54949;
		}
	}
	
	private static boolean isHit(int pixelX, int pixelY, int size, Projectile projectile)
	{
		// the hit radius is a bit larger than the object itself
		int radius = size * mTileSize / 2;
		int projectileRadius = Projectile.getRadius();
		int squaredDistance = projectile.closestDistanceSq(pixelX + radius, pixelY + radius);
		return ((squaredDistance < ((radius + projectileRadius) * (radius + projectileRadius))));
	}

	// ----------------------------------------------------------------------------------------------------
	// Converts grid coords to pixel coords
	public final Point2D toPixels(Point2D pos)
	// ----------------------------------------------------------------------------------------------------
	{
		Point2D res = new Point2D(pos.x * mTileSize, pos.y * mTileSize);
		res.x += origin.x;
		res.y += origin.y;
		return res;
	}

	// ----------------------------------------------------------------------------------------------------
	// Updates all explosions, lets powder within their radius explode as well,
	// and removes the explosions that went off.
	public final void updateExplosions(EffectFactory factory)
	// ----------------------------------------------------------------------------------------------------
	{
		boolean playedSound = false;
		// n is taken before the loop, so explosions added by chain reactions are not counted down
		// until the next call.
		for (int i = 0, n = explosions.size(); i < n; i++)
		{
			Explosion e = explosions.get(i);

			// count down the frames until this explosion goes off
			e.mFrameCountdown--;

			if (e.mFrameCountdown <= 0)
			{
				factory.spawnBurst(EffectFactory.BURST_FIRE, e.x, e.y);
				if (!playedSound)
				{
					factory.playSound(EffectFactory.SOUND_EXPLOSION, 1.0f);
					playedSound = true;
				}

				// powder within the radius explodes as well
				for (Iterator<Powder> it = powders.iterator(); it.hasNext(); )
				{
					Powder p = it.next();
					if (p.squaredDistanceTo(e) <= e.mRadius * e.mRadius)
					{
						// This can take the powder value below 0; the next syncObjects clamps it
						// to 0.
						powder -= 100;
						explosions.add(new Explosion(p, 5, 8));
						it.remove();
					}
				}
			}
		}

		// Removal happens in a second pass so the indexed loop above never sees shifted positions.
		for (Iterator<Explosion> it = explosions.iterator(); it.hasNext(); )
		{
			Explosion e = it.next();
			if (e.mFrameCountdown <= 0)
				it.remove();
		}
	}

	public final boolean isMirrored() { return mirrored; }

	// ----------------------------------------------------------------------------------------------------
	// Checks if the given cannon can be fired: a ball must be left, the cannon must be intact
	// and there must be enough powder for it
	public final boolean canFireCannon(int cannonIndex)
	// ----------------------------------------------------------------------------------------------------
	{
		// no firing possible at all, if no ammo
		if (balls.isEmpty()) return false;

		// An index out of range returns false instead of throwing.
		if (cannonIndex >= 0 && cannonIndex < cannons.size())
		{
			Cannon cannon = cannons.get(cannonIndex);

			// The stored powder must cover this cannon's powder setting for one shot.
			if (!cannon.isBroken() && powder >= cannon.getPowder())
			{
				return true;
			}
		}

		return false;
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Checks if the castle can afford the given item and has a use for it
	public final boolean canBuy(Buyable type)
	// ----------------------------------------------------------------------------------------------------
	{
		// Prices: cannon 300, balls 50, headframe 700, flag 100, powder 65. Each is allowed only
		// when something is broken or a slot is free. An empty branch lets the case fall through
		// to return true.
		switch(type)
		{
		case Cannon:
			// has to have a broken cannon
			if (gold >= 300)
			{
				boolean canBuy = false;
				for (Cannon c : cannons)
					if (c.isBroken()) canBuy = true;
				if (!canBuy) return false;
			}
			else return false;
			break;
		case Balls:
			if (gold >= 50 && balls.size() < ballSlots.size()) ; else return false;
			break;
		case Headframe:
			if  (gold >= 700 && !headframe.isUsable()); else return false;
			break;
		case Flag:
			if (gold >= 100 && flag.mBroken) ; else return false;
			break;
		case Powder:
			if (gold >= 65 && powders.size() < powderSlots.size()) ; else return false;
			break;
		default: break;
		}
		return true;
	}

	// Checks the projectile against the castle's objects and applies the hits.
	// Returns if anything was hit.
	public final boolean handleHits(Projectile projectile, EffectFactory factory)
	{
		// first check a hit on the headframe tower
		boolean hit = false;
		if (!headframe.isBroken() && headframe.hasTower())
		{
			int projX = projectile.getX();
			int projY =  projectile.getY();
			int headX = headframe.x;
			int headY = headframe.y;
			// The tower is tested in a 32x48 pixel box from the headframe position, even outside
			// the castle's horizontal bounds.
			if (projX >= headX && projX <= headX + 4*8 && projY >= headY && projY <= headY + 6*8)
			{
				headframe.breakTower();
				projectile.scaleVelocity(80);
				factory.spawnParticle(EffectFactory.PARTICLE_IMPACT, headX + 2*8, headY);
				factory.playSound(EffectFactory.HIT_HEADFRAME, 1f);
				hit = true;
			}
		}

		// the other objects can only be hit within the castle's horizontal bounds
		if (projectile.getX() >= bounds.left && projectile.getX() <= bounds.right)
		{

			// Every object type is tested in one call, so a single projectile can hit several
			// objects.
			for (Iterator<Ball> it = balls.iterator(); it.hasNext(); )
			{
				Ball ball = it.next();
				if (isHit(ball.x, ball.y, 1, projectile))
				{
					it.remove();
					projectile.scaleVelocity(90);
					factory.playSound(EffectFactory.HIT_CLATTER, 1f);
					hit = true;
				}
			}		

			for (Iterator<Powder> it = powders.iterator(); it.hasNext(); )
			{
				Powder powder = it.next();
				if (isHit(powder.x, powder.y, 1, projectile))
				{
					projectile.scaleVelocity(0);

					explosions.add(new Explosion(powder, 1, 16));
					this.powder -= 100;

					it.remove();
					hit = true;
				}
			}

			for (Iterator<Gold> it = golds.iterator(); it.hasNext(); )
			{
				Gold gold = it.next();

				if (isHit(gold.x, gold.y, 1, projectile))
				{
					projectile.scaleVelocity(95);
					// Each coin hit costs 60 gold, the value of one coin. The total is clamped to
					// 0 below.
					this.gold -= 60;

					factory.playSound(EffectFactory.HIT_COIN, 1f);
					it.remove();
					hit = true;
				}
			}
			if (gold < 0) gold = 0;

			if (isHit(king.x, king.y, 2, projectile))
			{
				// Only a living king counts as a hit.
				if (!king.isDead())
				{
					projectile.scaleVelocity(90);
					factory.spawnBurst(EffectFactory.BURST_KINGNEBULA, king.x + 12, king.y + 12);
					factory.playSound(EffectFactory.HIT_KING, 1f);
					king.kill();
					hit = true;
				}
			}

			for (Cannon cannon : cannons)
			{
				if (cannon.isBroken()) continue;

				if (isHit(cannon.getPos().x, cannon.getPos().y, 2, projectile))
				{
					// destroy cannon
					cannon.breakCannon();
					projectile.scaleVelocity(0);
					// A destroyed cannon stops the projectile and moves it to the cannon's centre.
					projectile.setPosition(cannon.getPosCenter());
					factory.spawnBurst(EffectFactory.BURST_FIRE, cannon.getPosCenter().x, cannon.getPosCenter().y);
					factory.playSound(EffectFactory.SOUND_EXPLOSION, 0.9f);
					hit = true;
				}
			}

			if (!flag.mBroken)
			{
				// Five points 8 pixels apart down the pole are tested; the first hit ends the
				// test.
				for (int i = 0; i < 5; i++)
					if (isHit(flag.x, flag.y + i * 8, 1, projectile))
					{
						flag.mBroken = true;
						projectile.scaleVelocity(80);
						factory.playSound(EffectFactory.HIT_DRY_CLATTER, 0.8f);
						hit = true;
						break;
					}
			}
		}
		return hit;
	}

	// Buys the given item, if allowed, and pays for it with gold.
	// Broken things are repaired, ammunition is added to the castle.
	public final void buy(Buyable type)
	{
		if (canBuy(type))
		{
			switch(type)
			{
			case Powder: powder += 100; gold -= 65; break;
			case Balls: balls.add(new Ball()); gold -= 50; break;
			case Headframe: headframe.requestBuild(); gold -= 700; break;
			case Flag: gold -= 100; flag.mBroken = false; break;
			case Cannon:
				gold -= 300;

				// repair the first broken cannon
				for (Cannon c : cannons)
					if (c.isBroken()) 
					{
						// reset also restores the repaired cannon's angle and powder to the
						// defaults.
						c.reset(); 
						break;
					}
				break;
			default: break;
			}
			// Keeps coin, bag and ball sprites matching the new values.
			syncObjects();
		}
	}	

	// ----------------------------------------------------------------------------------------------------
	// Fires the given cannon, if possible: removes the last ball and uses up the cannon's powder
	public final boolean fireCannon(int cannonIndex)
	// ----------------------------------------------------------------------------------------------------
	{
		if (canFireCannon(cannonIndex))
		{
			Cannon cannon = cannons.get(cannonIndex);

			// Update world state -> dequeue a projectile, burn the powder for this shot
			balls.remove(balls.size() - 1);
			// Example: 250 powder and a setting of 50 leave 200, which syncObjects shows as 2
			// bags.
			powder -= cannon.getPowder();


			syncObjects();

			return true;
		}
		return false;
	}
	
	public final int[][] getLayout() { return layout; }
	public final ArrayList<Cannon> getCannons() { return cannons; }	
	public final Point2D getOrigin() { return origin; }
	public final int getColumns() { return layout[0].length; }
	public final int getPixelWidth() { return layout[0].length * mTileSize; }
	public final int getRows() { return layout.length; }
	public final int getPixelHeight() { return layout.length * mTileSize; }	
	public final ArrayList<Powder> getPowders() { return powders; }	
	public final int getPowder() { return powder; }
	/**
	 * One bag holds 100 powder, so each powder slot adds 100 to the maximum.
	 */
	public final int getMaxPowder() { return powderSlots.size() * 100; }
	public final ArrayList<Ball> getBalls() { return balls; }
	public final int getBallSlotCount() { return ballSlots.size(); }
	public final ArrayList<Gold> getGolds() { return golds; }
	public final int getGold() { return gold; }
	/**
	 * One coin holds 60 gold, so each gold slot adds 60 to the maximum.
	 */
	public final int getMaxGold() { return goldSlots.size() * 60; }
	/**
	 * Example: usable headframe, two intact cannons and an intact flag give 150 + 120 - 60 - 10 =
	 * 200.
	 */
	public final int getIncome() { return 150 + getHeadframeBonus() - getCannonPenalty() - getFlagPenalty(); }
	public final int getHeadframeBonus() { return headframe.isUsable() ? 120 : 0; }
	public final int getCannonPenalty() 
	{
		// cannon upkeep
		int cannonCost = 0;
		for (Cannon c : cannons) if (!c.isBroken()) { cannonCost += 30; }
		return cannonCost;
	}
	public final int getFlagPenalty() { return flag.mBroken ? 0 : 10; }

	public final int getColor() { return color; }

	// ----------------------------------------------------------------------------------------------------
	// Collects the ball, powder and gold slots from the layout and fills them up completely
	public final void rebuild()
	// ----------------------------------------------------------------------------------------------------
	{
		// These variables are used here to iterate through the grid
		int columns = layout[0].length;
		int rows = layout.length;

		this.ballSlots.clear();
		this.powderSlots.clear();
		this.goldSlots.clear();
		// Slots are collected row by row, left to right. Tile 6 is gold, 4 is powder and 5 is a
		// ball.
		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < columns; x++)
			{
				switch(layout[y][x])
				{
				case 6: goldSlots.add(toPixels(new Point2D(x, y))); break;
				case 4: powderSlots.add(toPixels(new Point2D(x, y))); break;
				case 5: ballSlots.add(toPixels(new Point2D(x, y))); break;
				}
			}
		}

		balls.clear();
		for (int i = 0; i < ballSlots.size(); i++) balls.add(new Ball());

		// Powder and gold start full: 100 per powder slot and 60 per gold slot.
		powder = getMaxPowder();
		gold = getMaxGold();

		syncObjects();
	}

	public final Bounds getBounds() { return bounds; }	

	// Adds the income to the castle's gold
	public final void collectGold()
	{		
		gold += getIncome();

		// bound amount of gold to maximum gold
		int maxGold = getMaxGold();
		// Only the top is clamped here; syncObjects clamps below 0.
		if (gold > maxGold) gold = maxGold;

		syncObjects();
	}

	// ----------------------------------------------------------------------------------------------------
	// Synchronizes all objects that are drawn in the castle to their corresponding game values 
	public final void syncObjects()
	// ----------------------------------------------------------------------------------------------------
	{
		// Build missing gold coins, make sure castle got not too much gold, and sync objects with it visually
		if (gold < 0) gold = 0;
		// This rounds up, e.g. 130 gold gives (130 + 59) / 60 = 3 coins. The coin count must not
		// exceed goldSlots, or get(i) throws.
		int goldCoinCount = (gold + 60 - 1)/60;
		while (golds.size() > goldCoinCount) { golds.remove(golds.size() - 1); }
		while (golds.size() < goldCoinCount) { golds.add(new Gold(new Point2D(0,0))); }
		for (int i = 0; i < golds.size(); i++)
		{
			Gold gold = golds.get(i);
			Point2D slot = goldSlots.get(i);

			gold.x = slot.x;
			gold.y = slot.y;
		}


		// Build missing powder bags, make sure castle got not too much powder, and sync objects with it visually
		if (powder < 0) powder = 0;
		// This rounds up, e.g. 250 powder gives 3 bags. There must be no more bags than powder
		// slots.
		int powderBagCount = (powder + 100 - 1)/100;
		while (powders.size() > powderBagCount) { powders.remove(powders.size() - 1); }
		while (powders.size() < powderBagCount) { powders.add(new Powder()); }
		for (int i = 0; i < powders.size(); i++)
		{
			Powder powder = powders.get(i);
			Point2D slot = powderSlots.get(i);

			powder.x = slot.x;
			powder.y = slot.y;
		}


		// sync the balls with their slots visually
		for (int i = 0; i < balls.size(); i++)
		{
			Ball ball = balls.get(i);
			Point2D slot = ballSlots.get(i);

			ball.x = slot.x;
			ball.y = slot.y;
		}
	}

	private ArrayList<Ball> balls = new ArrayList<Ball>();
	private ArrayList<Powder> powders = new ArrayList<Powder>();
	private ArrayList<Gold> golds = new ArrayList<Gold>();
	/**
	 * Gold and powder stay -1 until rebuild fills them.
	 */
	private int gold = -1;
	private int powder = -1;
	private Point2D origin;
	private boolean mirrored;
	private int[][] layout;
	private Bounds bounds;	
	private final int color;

	public  King king = new King();
	public  Flag flag = new Flag();
	public  Headframe headframe = new Headframe();

	private ArrayList<Explosion> explosions = new ArrayList<Explosion>();

	private ArrayList<Cannon> cannons = new ArrayList<Cannon>();     

	// dynamic layout after rebuild
	private ArrayList<Point2D> ballSlots = new ArrayList<Point2D>();
	private ArrayList<Point2D> powderSlots = new ArrayList<Point2D>();
	private ArrayList<Point2D> goldSlots = new ArrayList<Point2D>();
	/**
	 * One layout tile is 8 by 8 pixels.
	 */
	private static final int mTileSize = 8;
}
