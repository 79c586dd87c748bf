/*
 * Renders one frame of the game onto a SurfaceView each time drawGame is called with a
 * GameRenderer. The constructor decodes every bitmap once: fixed sprites, six flag images,
 * single-image particles keyed by effect type in spriteBitmaps, and strip-cut animations in
 * animationFrames. drawGame locks the surface, draws the terrain in screen pixels, then sets up
 * the Viewport from the terrain size and applies it. It then draws castles with flags, cannons and
 * stores, effects, the flying projectile, the trail and the aim overlay in world units, and posts
 * the canvas. One Matrix is reused for every transformed bitmap.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.pelrozo.xcannon.game.AnimatedSprite;
import de.pelrozo.xcannon.game.Ball;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.EffectFactory;
import de.pelrozo.xcannon.game.Gold;
import de.pelrozo.xcannon.game.Particle;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.game.Powder;
import de.pelrozo.xcannon.game.Projectile;

import java.util.ArrayList;
import java.util.List;

public class GameView extends SurfaceView {
    private static final boolean debugFps = false;
    private float frameTimes[] = new float[5];
    private long lastFrameTime = 0;
    /**
     * Recomputed on every frame in drawGame; getViewport returns this same instance.
     */
    private Viewport viewport = new Viewport();

    private AimOverlay aimOverlay = null;

    private android.graphics.Bitmap cannonBitmap = null;
    private android.graphics.Bitmap baseBitmap = null;
    private android.graphics.Bitmap ballBitmap = null;
    private android.graphics.Bitmap kingBitmap = null;
    private android.graphics.Bitmap powderBitmap = null;
    private android.graphics.Bitmap goldBitmap = null;
    private android.graphics.Bitmap[] flagBitmaps = new android.graphics.Bitmap[6];
    /**
     * Bitmap per particle type, filled by loadSprite.
     */
    private SparseArray spriteBitmaps = new SparseArray();
    /**
     * List of frame bitmaps per animated effect type, filled by loadFrames.
     */
    private SparseArray animationFrames = new SparseArray();
    private android.graphics.Paint bitmapPaint = new android.graphics.Paint();
    private android.graphics.Paint spritePaint = new android.graphics.Paint();
    private android.graphics.Paint objectPaint = new android.graphics.Paint();
    private android.graphics.Paint castlePaint = new android.graphics.Paint();
    /**
     * Tint filter per castle index, created on first use in drawGame and reused afterwards.
     */
    private android.graphics.ColorFilter colorFilters[] = new android.graphics.ColorFilter[2];
    private android.graphics.Paint trajectoryPaint = new android.graphics.Paint();
    private android.graphics.Paint unusedPaint = new android.graphics.Paint();
    private android.graphics.Paint trailPaint = new android.graphics.Paint();

    public ArrayList items = null;
    /**
     * Points drawn as one line on each frame; null or empty draws nothing.
     */
    private ArrayList trailPoints = null;

    /**
     * Shared by cannon, base and particle drawing; each use begins with setTranslate, which
     * replaces the previous contents.
     */
    private android.graphics.Matrix matrix = new android.graphics.Matrix();

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.content.res.Resources r = context.getResources();

        // Terrain is drawn unfiltered, while sprites are filtered because they are scaled to world
        // units.
        bitmapPaint.setFilterBitmap(false);

        spritePaint.setFilterBitmap(true);

        castlePaint.setAntiAlias(true);
        castlePaint.setFilterBitmap(true);
        castlePaint.setStyle(android.graphics.Paint.Style.FILL);
        // Opaque colour for flagpoles; the flag drawing reuses this paint with a tint filter set.
        castlePaint.setColor(0xFF645A41);  // Castle color

        objectPaint.setFilterBitmap(false);

        trajectoryPaint.setFilterBitmap(false);
        // Low alpha makes each copy of the flying ball faint, so together the copies read as a
        // motion streak.
        trajectoryPaint.setAlpha(50);

        trailPaint.setColor(0x66ffffff);
        trailPaint.setStyle(android.graphics.Paint.Style.STROKE);
        trailPaint.setAntiAlias(true);

        cannonBitmap = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.cannon_small);
        baseBitmap = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.base_small);
        ballBitmap = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.ball);
        kingBitmap = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.king0);
        powderBitmap = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.powder0);
        goldBitmap = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.gold);

        flagBitmaps[0] = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.flag0);
        flagBitmaps[1] = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.flag20);
        flagBitmaps[2] = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.flag40);
        flagBitmaps[3] = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.flag60);
        flagBitmaps[4] = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.flag80);
        flagBitmaps[5] = android.graphics.BitmapFactory.decodeResource(r, de.pelrozo.cannonfree.R.drawable.flag100);

        // Keys are effect types from EffectFactory, which drawGame reads back from particle.color.
        loadSprite(EffectFactory.PARTICLE_IMPACT, de.pelrozo.cannonfree.R.drawable.sprite1, r);
        loadSprite(EffectFactory.PARTICLE_SMOKE, de.pelrozo.cannonfree.R.drawable.smoke1, r);
        loadSprite(EffectFactory.PARTICLE_RISING_SMOKE, de.pelrozo.cannonfree.R.drawable.smoke2, r);
        loadSprite(EffectFactory.PARTICLE_WHEEL, de.pelrozo.cannonfree.R.drawable.headframe_wheel, r);
        loadSprite(EffectFactory.PARTICLE_COBBLE, de.pelrozo.cannonfree.R.drawable.cobble, r);

        // With -1, frames are square and as wide as the strip is tall; a positive count splits the
        // width evenly.
        loadFrames(EffectFactory.BURST_FIRE, de.pelrozo.cannonfree.R.drawable.explosion1, r, -1);
        loadFrames(EffectFactory.BURST_HEADFRAME, de.pelrozo.cannonfree.R.drawable.headframe, r, 11);
        loadFrames(EffectFactory.BURST_KINGNEBULA, de.pelrozo.cannonfree.R.drawable.kingfinal, r, -1);
        loadFrames(EffectFactory.BURST_LITTLEFIRE, de.pelrozo.cannonfree.R.drawable.mf, r, 10);
    }

    private void loadSprite(int type, int resource, Resources r) {
        spriteBitmaps.put(type, BitmapFactory.decodeResource(r, resource));
    }

    /**
     * Cuts a horizontal strip into frames of width n, where n is width / frames when frames > 0
     * and the height otherwise. A 320 x 64 strip with -1 gives 64-wide frames at 0, 64, 128, 192
     * and 256, and a 100-wide strip with 10 gives ten 10-wide frames. The loop bound drops any
     * leftover column narrower than n.
     */
    private void loadFrames(int type, int resource, Resources r, int frames) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(r, resource);
        int w, h, n;
        h = bitmap.getHeight();
        w = bitmap.getWidth();
        if (frames > 0)
            n = w / frames;
        else
            n = h;
        ArrayList<android.graphics.Bitmap> frameImages = new ArrayList<android.graphics.Bitmap>();
        for (int i = 0; i <= w - n; i += n) {
            frameImages.add(android.graphics.Bitmap.createBitmap(bitmap, i, 0, n, h));
        }
        animationFrames.put(type, frameImages);
    }

    public final Viewport getViewport() {
        return viewport;
    }

    public final void setAimOverlay(AimOverlay aimOverlay) {
        this.aimOverlay = aimOverlay;
    }

    /**
     * Returns without drawing when the surface cannot be locked; the finally block posts the
     * canvas only if it was locked.
     */
    public final void drawGame(GameRenderer gameRenderer) {
        SurfaceHolder holder = getHolder();
        android.graphics.Canvas canvas = null;

        try {
            canvas = holder.lockCanvas(null);
            if (canvas == null)
                return;
            int w = getWidth();
            int h = getHeight();

            // Draw terrain
            if (gameRenderer.getTerrainBitmap() != null) {
                // Drawn before the viewport transform, so the terrain bitmap lands in screen
                // pixels at the top-left.
                canvas.drawBitmap(gameRenderer.getCanvasBitmap(), 0, 0, bitmapPaint);
            }

            // Update viewport
            int n = gameRenderer.getHeights().length;
            // The viewport is set from the count of terrain heights on every frame, so size
            // changes take effect on the next frame; everything after applyToCanvas is drawn in
            // world units.
            viewport.setBounds(n, 10 * n);
            viewport.setScreenSize(w, h);
            viewport.zoomOut();
            viewport.moveToBottom();
            viewport.applyToCanvas(canvas);

            // Draw castles
            for (int i = 0; i < 2; i++) {
                Castle c = gameRenderer.getCastle(i);
                int wind = gameRenderer.getWind();

                // Draw flagpole
                float x = c.flag.x;
                float y = c.flag.y;
                x += 4;
                // The pole is 3 units wide, and the flag is placed 12 units from the pole's y
                // along the pole.
                float flagY = y + 12;
                if (colorFilters[i] == null)
                    colorFilters[i] = new android.graphics.LightingColorFilter(c.getColor(), 0x0);
                // The pole is drawn untinted; the filter is set only for the flag below.
                castlePaint.setColorFilter(null);
                // A broken flag leaves a pole 14.4 units long instead of 48.
                canvas.drawRect(x - 1, y + (c.flag.mBroken ? 14.400001f : 48), x + 2, y, castlePaint);

                // Draw flag
                if (gameRenderer.getCurrentCastle() == c && !c.flag.mBroken) {
                    final int div = 20;
                    int mi = Math.abs(wind);
                    float size = 36f;
                    // Wind strength picks the image in steps of 20: wind -45 gives index 2
                    // (flag40), drawn mirrored because the wind is negative. Index 5 is the
                    // highest, so the absolute wind must stay below 120.
                    android.graphics.Bitmap fb = flagBitmaps[mi / div];
                    // Scales the flag to 36 units wide.
                    float factor = size / fb.getWidth();
                    float mx = 1.0f;
                    if (wind < 0) mx = -1.0f;

                    castlePaint.setColorFilter(colorFilters[i]);
                    canvas.save();
                    if (fb == flagBitmaps[0]) {
                        // flag0 is a special case
                        canvas.translate(-fb.getWidth() / 2f * factor, 0);
                    }
                    // Scaling around (x, flagY) keeps the flag's top-left on the pole, while a
                    // negative x scale turns it to face the wind.
                    canvas.scale(mx * factor, factor, x, flagY);
                    canvas.drawBitmap(fb, x, flagY, castlePaint);
                    canvas.restore();
                }

                // Draw cannons
                for (Cannon cannon : c.getCannons()) {
                    Point2D pos = cannon.getPosCenter();
                    float mx = 1f;
                    if (c.isMirrored())
                        mx = -1f;

                    // Draw cannon
                    if (!cannon.isBroken()) {
                        int dim = cannonBitmap.getHeight();
                        float factor = 24f / cannonBitmap.getWidth();
                        float angle = cannon.getAngle();
                        // The pivot is the bitmap point (dim, dim/2), so the cannon rotates about
                        // that point placed at the cannon centre. The result is then scaled to 24
                        // units wide around pos, with both axes negated for a mirrored castle.
                        matrix.setTranslate(-dim / 1f, -dim / 2f);
                        matrix.postRotate(angle * mx);
                        matrix.postTranslate(pos.x, pos.y);
                        matrix.postScale(mx * factor, factor * mx, pos.x, pos.y);

                        canvas.drawBitmap(cannonBitmap, matrix, spritePaint);
                    }

                    // Draw base
                    int dim = baseBitmap.getHeight();
                    float factor = 24f / baseBitmap.getWidth();
                    matrix.setTranslate(-dim / 2f, -dim / 2f);
                    matrix.postTranslate(pos.x, pos.y);
                    matrix.postScale(mx * factor, factor, pos.x, pos.y);
                    canvas.drawBitmap(baseBitmap, matrix, spritePaint);
                }

                // Draw powders
                float factor = 8f / powderBitmap.getWidth();
                canvas.save();
                canvas.scale(factor, factor);
                for (Powder powder : c.getPowders()) {
                    canvas.drawBitmap(powderBitmap, powder.x / factor, powder.y / factor, spritePaint);
                }
                canvas.restore();

                // Draw balls
                factor = 8f / ballBitmap.getWidth();
                canvas.save();
                canvas.scale(factor, factor);
                for (Ball b : c.getBalls()) {
                    canvas.drawBitmap(ballBitmap, b.x / factor, b.y / factor, spritePaint);
                }
                canvas.restore();

                // Draw golds
                factor = 8f / goldBitmap.getWidth();
                canvas.save();
                canvas.scale(factor, factor);
                for (Gold g : c.getGolds()) {
                    canvas.drawBitmap(goldBitmap, g.x / factor, g.y / factor, spritePaint);
                }
                canvas.restore();

                // Draw king
                if (!c.king.isDead()) {
                    canvas.save();
                    float cx = c.king.x;
                    float cy = c.king.y;
                    factor = 24f / kingBitmap.getWidth();
                    // Scaling around the king's position keeps its top-left there while its width
                    // becomes 24 units.
                    canvas.scale(factor, factor, cx, cy);
                    canvas.drawBitmap(kingBitmap, cx, cy, spritePaint);
                    canvas.restore();
                }
            }

            // Draw effects
            for (Particle particle : (List<Particle>) gameRenderer.getEffects()) {
                android.graphics.Bitmap particleBitmap;
                if (particle instanceof AnimatedSprite) {
                    AnimatedSprite animation = (AnimatedSprite) particle;
                    // For animated effects, color is the key into animationFrames and frame
                    // indexes the list, so frame must be below the list's size.
                    ArrayList<android.graphics.Bitmap> array = (ArrayList<android.graphics.Bitmap>) animationFrames.get(animation.color);
                    particleBitmap = array.get(animation.frame);
                } else {
                    // A simple particle
                    particleBitmap = (android.graphics.Bitmap) spriteBitmaps.get(particle.color);
                }

                float dimY = particleBitmap.getHeight();
                float dimX = particleBitmap.getWidth();

                final float defaultSize = 8;
                float factor = defaultSize / dimX;
                // Particle life serves as the alpha from 0 to 255, and visible switches bitmap
                // filtering.
                objectPaint.setAlpha(particle.life);
                objectPaint.setFilterBitmap(particle.visible);

                // Centres the bitmap on the origin and scales it to 8 units times the particle's
                // scale, with y negated so the bitmap is flipped vertically. It is then rotated by
                // age degrees when that is nonzero and moved to the particle position.
                matrix.setTranslate(-dimX * 0.5f, -dimY * 0.5f);
                matrix.postScale(particle.scale * factor, -particle.scale * factor);
                if (particle.age != 0)
                    matrix.postRotate(particle.age);
                matrix.postTranslate(particle.x, particle.y);
                canvas.drawBitmap(particleBitmap, matrix, objectPaint);
            }

            // Draw ball
            Projectile projectile = gameRenderer.getProjectile();
            if (projectile != null) {
                canvas.save();

                // Draws five faint copies from the previous to the current position, at t = 0,
                // 0.25, 0.5, 0.75 and 1. The canvas is scaled by factor around the current
                // position, so the last copy is centred there at 8 units wide and the earlier
                // copies lie along the step shortened by factor.
                float factor = 8f / ballBitmap.getWidth();
                float x, y, px, py;
                x = projectile.getExactX();
                y = projectile.getExactY();
                px = projectile.getPrevX();
                py = projectile.getPrevY();
                canvas.scale(factor, factor, x, y);
                int duplicates = 4;
                float xd = x - px;
                float yd = y - py;
                float radius = ballBitmap.getWidth() / 2;
                for (int i = 0; i < duplicates + 1; i++) {
                    float t = (float) i / (duplicates);
                    canvas.drawBitmap(ballBitmap, px + t * xd - radius, py + t * yd - radius, trajectoryPaint);
                }

                canvas.restore();
            }


            if (trailPoints != null && trailPoints.size() > 0) {
                // The stroke width is in world units because the viewport transform is still
                // applied.
                trailPaint.setStrokeWidth(8);

                int amount = trailPoints.size();
                Path p = new Path();
                Point2D start = (Point2D) trailPoints.get(0);
                p.moveTo(start.x, start.y);
                for (int i = 1; i < amount; i++) {
                    Point2D current = (Point2D) trailPoints.get(i);
                    p.lineTo(current.x, current.y);
                }
                canvas.drawPath(p, trailPaint);
            }

            // Draw aim overlay
            if (aimOverlay != null && aimOverlay.isActive())
                aimOverlay.draw(canvas);

            if (debugFps) {
                canvas.setMatrix(null);
                android.graphics.Paint p = new android.graphics.Paint();
                p.setColor(0xffffff00);
                long currentTimeMillis = System.currentTimeMillis();
                long passed = currentTimeMillis - lastFrameTime;
                lastFrameTime = currentTimeMillis;
                float fps = Math.round(1000f / passed);

                // Shift left
                for (int i = 0; i < frameTimes.length - 1; i++) {
                    frameTimes[i] = frameTimes[i + 1];
                }
                frameTimes[frameTimes.length - 1] = fps;

                float sum = 0;
                for (int i = 0; i < frameTimes.length; i++)
                    sum += frameTimes[i];

                canvas.drawText(Float.toString(sum / frameTimes.length), 5, 15, p);
            }

        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Stores the list itself; drawGame reads it on every frame, and passing null hides the trail.
     */
    public final void setTrail(ArrayList trailPoints) {
        this.trailPoints = trailPoints;
    }
}
