/*
 * A headframe position with a tower sprite and a wheel sprite. requestBuild marks it pending,
 * Battle.carveHeadframes attaches new sprites and clears the flag, and breakTower marks it broken;
 * isUsable needs an attached tower that is not broken.
 */
package de.pelrozo.xcannon.game;

public class Headframe extends Point2D {

    private AnimatedSprite mTowerSprite = null;
    private Particle mWheelSprite = null;

    private boolean mMustBeBuild = false;
    private boolean mBroken = false;

    public final void requestBuild() {
        mMustBeBuild = true;
    }

    /**
     * Old sprites are ended: the wheel's life is set to zero, and the tower, with frameDuration 0,
     * advances a frame every tick and is removed after its last frame.
     */
    public final void attachSprites(final AnimatedSprite towerSprite,
                              final Particle wheelSprite) {

        // kill previously attached objects
        if (mWheelSprite != null) {
            mWheelSprite.life = 0;
        }
        if (mTowerSprite != null) {
            mTowerSprite.looping = false;
            mTowerSprite.frameDuration = 0;
        }

        mMustBeBuild = false;
        mBroken = false;
        mTowerSprite = towerSprite;
        mWheelSprite = wheelSprite;
    }

    public final boolean isBroken() {
        return mBroken;
    }

    public final boolean isUsable() {
        return !mBroken && hasTower();
    }

    public final boolean hasTower() {
        return mTowerSprite != null;
    }

    public final boolean isMustBeBuild() {
        return mMustBeBuild;
    }

    /**
     * Needs sprites attached. Speeds up the tower animation and lets the wheel fall and fade.
     */
    public final void breakTower() {
        mTowerSprite.frameDuration = 2;
        mWheelSprite.fadeRate = 40;
        mWheelSprite.gravity = 5.f;
        mBroken = true;
    }
}
