/*
 * Holds one particle's motion and fade state; update advances it by a frame and reports when it
 * has faded out.
 */
package de.pelrozo.xcannon.game;

import android.graphics.Color;

public class Particle {
    public float x = 0;
    public float y = 0;
    public float velX = 0;
    public float velY = 0;
    public float damping = 0.95f;
    public int color = Color.WHITE;
    public int life = 255;
    public int fadeRate = 2;
    public float scale = 1;
    public float growRate = 0;
    public int age = 0;
    public int ageStep = 0;
    public float accelX = 0;
    public float gravity = 0;
    public boolean visible = false;

    /**
     * Moves by the old velocity before acceleration, gravity and damping change it; with the
     * default fade of 2 from 255, the 128th call is the first to return true.
     */
    public boolean update(float elapsedTime, float accelMultiplier)
    {
        scale += growRate;
        life -= fadeRate;
        age += ageStep;
        x += velX * elapsedTime;
        y += velY * elapsedTime;
        velX += accelX * accelMultiplier;
        velY -= gravity;
        velX *= damping;
        velY *= damping;
        // return true if we're dead (invisible)
        return (life <= 0);
    }
}
