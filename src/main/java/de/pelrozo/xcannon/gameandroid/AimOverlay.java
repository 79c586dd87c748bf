/*
 * Draws a touch control around the active player's cannon and turns touches on it into changes of
 * that player's power and angle, or into a launch. setTarget picks the player and zoom, after
 * which isActive is true and draw renders the quarter-circle dial, power sector, angle band and
 * launch button; dismiss clears the player again. For one touch, onPress, onDrag and onRelease
 * must come in that order. onPress maps the point to aim coordinates, picks a control into mode
 * and may start a Timer that repeats a step. onDrag applies drags for the chosen mode, and
 * onRelease stops the timer, finishes a drag or fires. toAimVector and draw share one scale, so a
 * touch lands on the same shape that is drawn.
 */
package de.pelrozo.xcannon.gameandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.widget.Toast;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.player.Player;

import java.util.Timer;

/**
 * Overlay for intuitive aiming of the cannon.
 */
public final class AimOverlay {
    /**
     * Screen density; its xdpi sets how many pixels one aim unit spans, in both draw and
     * toAimVector.
     */
    private DisplayMetrics metrics;
    private Paint dashPaint;
    private Paint outlinePaint;
    private Paint textPaint;
    private Paint sectorPaint;
    private Paint glowPaint;
    private Paint edgePaint;
    private Paint ringPaint;
    private Paint highlightPaint;
    private Paint activePaint;
    private final Context context;
    /**
     * Repeats a power or angle step while a step control is held; set by onPress and cancelled by
     * onRelease or dismiss.
     */
    Timer timer = null;

    /**
     * All paint sizes are in aim units, where 1 is the dial radius, because draw scales the canvas
     * before using them; a 0.01 stroke is one hundredth of the radius.
     */
    public AimOverlay(Context context, DisplayMetrics metrics) {
        this.context = context;
        this.metrics = metrics;

        // Aiming vector
        dashPaint = new Paint();
        dashPaint.setColor(Color.WHITE);
        dashPaint.setAlpha(200);
        dashPaint.setStrokeWidth(0.01f);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{0.08f, 0.03f}, 0));
        dashPaint.setAntiAlias(true);

        // Aiming circle etc.
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setAlpha(150);
        outlinePaint.setStrokeWidth(0.005f);

        // Angle text
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(180);
        textPaint.setTextSize(0.1f);
        textPaint.setLinearText(true);

        // Power meter
        sectorPaint = new Paint();
        sectorPaint.setColor(Color.RED);
        sectorPaint.setStyle(Paint.Style.FILL);
        sectorPaint.setAlpha(128);
        // The gradient is centred at (0.75, 0) in aim units and goes from yellow at its centre to
        // red at radius 1.
        sectorPaint.setShader(new RadialGradient(0.75f, 0, 1, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));

        // Glowing controls
        glowPaint = new Paint();
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAlpha(150);
        glowPaint.setShader(new RadialGradient(0, 0, 8, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP));

        // Edge lines
        edgePaint = new Paint();
        edgePaint.setColor(Color.BLACK);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setAntiAlias(true);
        edgePaint.setAlpha(150);
        edgePaint.setStrokeWidth(0.005f);
        edgePaint.setStrokeJoin(Paint.Join.ROUND);
        edgePaint.setStrokeCap(Paint.Cap.ROUND);
        edgePaint.setPathEffect(new CornerPathEffect(0.001f));

        // Copies outlinePaint's settings so the launch button's ring matches the dial outline.
        ringPaint = new Paint(outlinePaint);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.RED);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAlpha(100);
        highlightPaint.setShader(new RadialGradient(0.05f, 0.05f, 0.20f, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));

        activePaint = new Paint();
        activePaint.setColor(Color.RED);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setAlpha(220);
        activePaint.setShader(new RadialGradient(0.05f, 0.05f, 0.20f, Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));
    }

    /**
     * Zoom divisor set by setTarget; a larger value makes the whole control smaller on screen.
     */
    private float scale = 1f;

    // Target player
    Player player = null;
    /**
     * -1 means no control. 66 and 55 step power down and up, 11 drags power, 22 drags the angle,
     * 33 and 44 step the angle up and down, and 77 is the launch button.
     */
    private int mode = -1;
    /**
     * Difference in degrees between the touch and the cannon angle when an angle drag starts, kept
     * so the drag does not snap the angle to the finger.
     */
    private float angleOffset = 0;

    /**
     * Maps a touch point to aim units relative to the cannon by multiplying by the inverse of the
     * draw scale. At xdpi 320 and scale 1, one unit is 360 px, so a touch 180 px right of the
     * cannon gives x 0.5. Requires a target player.
     */
    private PointF toAimVector(Point2D point) {
        Point2D cannonPosition = player.getCannonPosition();
        float x = point.x;
        float y = point.y;
        float dx = x - cannonPosition.x;
        float dy = y - cannonPosition.y;

        float divisor = scale / 180 / (metrics.xdpi / 160f);
        dx *= divisor;
        dy *= divisor;

        // Matches the x flip used in draw for a mirrored player.
        if (player.isMirrored())
            dx = -dx;

        return new PointF(dx, dy);
    }

    /**
     * Clears the target so isActive turns false and draw stops, and stops any running step timer.
     */
    public final void dismiss() {
        player = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Draws nothing without a target. Otherwise it works in aim units centred on the cannon, with
     * x flipped for a mirrored player, and restores the canvas at the end so the caller's
     * transform is left as it was.
     */
    public final void draw(Canvas canvas) {
        if (player != null) {
            canvas.save();
            Point2D pos = player.getCannonPosition();
            canvas.translate(pos.x, pos.y);

            // 180 px for a length of 1
            // In framework coordinates
            float w = metrics.xdpi / 160f * (180f / scale);

            // In aiming vector coordinates
            float flip = 1f;
            if (player.isMirrored())
                flip = -1;
            canvas.scale(flip * w, w);
            float angleInRad = (float) Math.toRadians(player.getAngle());

            RectF circle = new RectF(-1, -1, 1, 1);
            RectF circleInnerEdge = new RectF(-0.86f, -0.86f, 0.86f, 0.86f);
            RectF circleOuterEdge = new RectF(-1.14f, -1.14f, 1.14f, 1.14f);
            RectF sectorInnerEdge = new RectF(-0.45f, -0.45f, 0.45f, 0.45f);
            RectF sectorOuterEdge = new RectF(-0.75f, -0.75f, 0.75f, 0.75f);

            // Draw the aiming circle
            canvas.drawArc(circle, 0, 90, true, outlinePaint);

            // Draw arrow
            canvas.drawLine(
                    0, 0,
                    1.5f * (float) Math.cos(angleInRad), (float) Math.sin(angleInRad) * 1.5f,
                    dashPaint);

            // Power meter
            float offset = player.getPower() * 90f / 100f;
            Path path = new Path();
            path.addArc(sectorInnerEdge, 0, offset);
            // Going back along the outer edge from offset to 0 closes the filled band between
            // radius 0.45 and 0.75.
            path.arcTo(sectorOuterEdge, offset, -offset);
            canvas.drawPath(path, sectorPaint);
            path = new Path();
            path.addArc(sectorInnerEdge, 0, 90);
            path.arcTo(sectorOuterEdge, 90, -90);
            path.close();
            canvas.drawPath(path, outlinePaint);

            // Draw power meter end caps
            RectF cap = new RectF();
            cap.left = -0.15f;
            cap.right = 0.15f;
            cap.top = 0.45000002f;
            cap.bottom = 0.75f;
            canvas.drawArc(cap, -90, -180, true, glowPaint);
            canvas.drawArc(cap, -90, -180, true, edgePaint);
            cap.left = 0.45000002f;
            cap.right = 0.75f;
            cap.top = -0.15f;
            cap.bottom = 0.15f;
            canvas.drawArc(cap, 0, -180, true, glowPaint);
            canvas.drawArc(cap, 0, -180, true, edgePaint);

            // Clip to the aiming quadrant
            canvas.save();
            // Keeps the angle band and its text inside the quadrant when the angle is near 0 or
            // 90.
            canvas.clipRect(0, 0, 2, 2);

            // Angle area
            int angle = player.getAngle();
            path = new Path();
            // An 18 degree band, 9 either side of the angle, between radius 0.86 and 1.14; onPress
            // uses the same limits to start an angle drag.
            path.addArc(circleInnerEdge, angle - 9, 18);
            path.arcTo(circleOuterEdge, angle + 9, -18);
            path.close();
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, edgePaint);

            // Angle text on path
            path = new Path();
            path.addArc(circleInnerEdge, angle - 9, 18);
            path.close();

            // Rotate, mirror and rotate back reflects the canvas across the angle's direction. A
            // mirrored player already has one reflection from the x flip, so in both cases the
            // text is drawn with exactly one reflection.
            if (!player.isMirrored()) {
                canvas.rotate(angle);
                canvas.scale(1f, -1f);
                canvas.rotate(-angle);
            }

            canvas.drawTextOnPath(angle + "\u00b0", path, 0.065f, -0.1f, textPaint);
            // Drops the clip and the text reflection so the scale marks at radius 1 are drawn
            // unclipped.
            canvas.restore();

            // Angle scale marks
            cap = new RectF();
            cap.left = -0.14f;
            cap.right = 0.14f;
            cap.top = 0.86f;
            cap.bottom = 1.14f;
            canvas.drawArc(cap, -90, -180, true, glowPaint);
            canvas.drawArc(cap, -90, -180, true, edgePaint);
            cap = new RectF();
            cap.left = 0.86f;
            cap.right = 1.14f;
            cap.top = -0.14f;
            cap.bottom = 0.14f;
            canvas.drawArc(cap, 0, -180, true, glowPaint);
            canvas.drawArc(cap, 0, -180, true, edgePaint);

            // Draw launch button with highlighting if pressed
            canvas.drawCircle(0, 0, 0.2f, mode == 77 ? activePaint : highlightPaint);
            canvas.drawCircle(0, 0, 0.2f, ringPaint);

            canvas.restore();
        }
    }

    /**
     * Makes the overlay active for this player; until dismiss, all touch handlers act on it.
     */
    public final void setTarget(Player player, float scale) {
        this.player = player;
        this.scale = scale;
    }

    /**
     * Returns false when inactive, or when the touch lies outside the control (further than 1.2,
     * or more than 0.4 behind either axis), so the caller can use the touch elsewhere. Otherwise
     * it returns true, even when no control was hit and mode stays -1.
     */
    public final boolean onPress(Point2D point) {
        if (!isActive())
            return false;
        mode = -1;

        PointF aim = toAimVector(point);
        float length = aim.length();
        if (length > 1.2 || aim.x < -0.4 || aim.y < -0.4f)
            return false;

        // Check which mode we are in
        if (length >= 0.45f && length <= 0.75f) {
            if (aim.y <= 0) {
                mode = 66;
                player.setPower(player.getPower() - 2);


                // Schedule timer
                timer = new Timer();
                timer.schedule(new PowerStepTask(this, -1), 350, 150);

            } else if (aim.x <= 0) {
                mode = 55;
                player.setPower(player.getPower() + 2);

                // Schedule timer
                timer = new Timer();
                timer.schedule(new PowerStepTask(this, 1), 350, 150);
            } else {
                mode = 11;
            }
        }

        // Touch angle in degrees, from -180 to 180, compared with the cannon angle below.
        float angle = (float) Math.toDegrees(Math.atan2(aim.y, aim.x));
        int baseAngle = player.getAngle();
        // The ring and the power band do not overlap, so at most one of these blocks sets mode.
        // Example: with the cannon at 45, a touch at 50 starts a drag with offset 5 and a touch at
        // 95 steps up. A ring touch between 0 and 90 away from the band leaves mode at -1.
        if (length >= 0.86f && length <= 1.14f) {
            if (angle >= baseAngle - 9 && angle <= baseAngle + 9) {
                mode = 22;
                angleOffset = angle - baseAngle;
            } else if (angle >= 90) {
                mode = 33;
                player.setAngle(player.getAngle() + 1);

                // Schedule angle timer
                timer = new Timer();
                timer.schedule(new AngleStepTask(this, 1), 350, 150);

            } else if (angle <= 0) {
                mode = 44;
                player.setAngle(player.getAngle() - 1);

                // Schedule angle timer
                timer = new Timer();
                timer.schedule(new AngleStepTask(this, -1), 350, 150);

            }
        }

        // Checked last, but no other control reaches within 0.2, so this only adds the launch
        // button.
        if (length <= 0.20f) {
            mode = 77;
        }

        return true;
    }

    /**
     * Ignores points within 0.2 of the cannon, where the launch button lies and the touch angle
     * swings sharply.
     */
    public final void onDrag(Point2D point) {
        if (isActive()) {
            PointF aim = toAimVector(point);
            float length = aim.length();
            if (length < 0.2)
                return;
            float angle = (float) Math.toDegrees(Math.atan2(aim.y, aim.x));

            switch (mode) {
                case 11: {
                    // Inverse of the meter mapping: 45 degrees gives power 50.
                    int power = Math.round(angle * 100 / 90);
                    player.setPower(power);
                    break;
                }
                case 22:
                    // With offset 5, dragging to 60 degrees sets 55; the int cast truncates toward
                    // zero.
                    angle -= angleOffset;
                    player.setAngle((int) angle);
                    break;
            }
        }
    }

    public final boolean isActive() {
        return player != null;
    }

    /**
     * Ends the touch begun by onPress and, when active, always resets mode to -1.
     */
    public final void onRelease(Point2D point) {
        if (isActive()) {
            PointF aim = toAimVector(point);
            float length = aim.length();
            switch (mode) {
                case 66:
                case 55:
                case 33:
                case 44:
                    // Only the step modes started a timer in onPress, so only they cancel it.
                    timer.cancel();
                    timer = null;
                    break;

                case 11:
                    // Applies the release point as a final drag.
                    onDrag(point);
                    break;

                case 77:
                    // Fires only when the release is also on the button, so sliding off cancels
                    // the launch. Missing balls are reported before missing powder, and the
                    // overlay closes only when fire returns true.
                    if (length <= 0.2f) {
                        if (!player.hasBalls()) {
                            Toast.makeText(context, R.string.not_enough_balls, Toast.LENGTH_SHORT).show();

                        } else if (!player.isPowerAllowed()) {
                            Toast.makeText(context, R.string.not_enough_powder, Toast.LENGTH_SHORT).show();

                        } else {
                            // Launch
                            if (player.fire())
                                dismiss();
                        }
                    }
                    break;
            }

            mode = -1;
        }
    }
}
