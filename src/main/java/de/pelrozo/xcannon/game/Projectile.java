/*
 * Tracks a shot in fixed-point longs scaled by 1000, with pixel getters truncating by integer
 * division and exact getters dividing as floats. The constructor turns angle and power into a
 * velocity, and each step moves by the old velocity over 34 thousandths before applying gravity
 * and wind. Previous and current positions are both kept so collision code can test the whole
 * segment through getBounds and closestDistanceSq.
 */
package de.pelrozo.xcannon.game;

// Ballistic projectile in fixed-point coordinates (scaled by Projectile.scale).
public final class Projectile {
    /**
     * powerScale is computed from scale when the class loads, so it stays 700 even if scale is
     * changed later.
     */
    public static int scale = 1000;
    public static final int powerScale = Projectile.scale * 700 / 1000;
    private long posX;
    private long posY;
    private long velX;
    private long velY;
    private long prevX;
    private long prevY;
    public boolean hit = false;
    public int stepsSinceStart = 0;
    public int stepCount = 0;

    /**
     * Speed is multiplied by powerScale, 700; the vertical part uses the angle's complement, and
     * mirrored shots negate the horizontal part. cannonAngle must be 0..90, the range cosine can
     * index.
     */
    public Projectile(Point2D start, int cannonAngle, int speed, boolean mirrored) {
        int totalSpeed = speed * Projectile.powerScale;
        this.posX = this.prevX = start.x * Projectile.scale;
        this.posY = this.prevY = start.y * Projectile.scale;
        this.velX = cosine(cannonAngle) * totalSpeed / Projectile.scale;
        this.velY = totalSpeed * cosine(90 - cannonAngle) / Projectile.scale;
        if(mirrored) {
            this.velX = -this.velX;
        }
    }

    /**
     * Looks up whole degrees in a table rebuilt on each call; entry 90 keeps Java's default 0, and
     * degrees outside 0..90 throw ArrayIndexOutOfBoundsException.
     */
    private static int cosine(int deg) {
        int[] table = new int[91];

        table[0] = 10000;
        table[1] = 9998;
        table[2] = 9993;
        table[3] = 9986;
        table[4] = 9975;
        table[5] = 9961;
        table[6] = 9945;
        table[7] = 9925;
        table[8] = 9902;
        table[9] = 9876;
        table[10] = 9848;
        table[11] = 9816;
        table[12] = 9781;
        table[13] = 9743;
        table[14] = 9702;
        table[15] = 9659;
        table[16] = 9612;
        table[17] = 9563;
        table[18] = 9510;
        table[19] = 9455;
        table[20] = 9396;
        table[21] = 9335;
        table[22] = 9271;
        table[23] = 9205;
        table[24] = 9135;
        table[25] = 9063;
        table[26] = 8987;
        table[27] = 8910;
        table[28] = 8829;
        table[29] = 8746;
        table[30] = 8660;
        table[31] = 8571;
        table[32] = 8480;
        table[33] = 8386;
        table[34] = 8290;
        table[35] = 8191;
        table[36] = 8090;
        table[37] = 7986;
        table[38] = 7880;
        table[39] = 7771;
        table[40] = 7660;
        table[41] = 7547;
        table[42] = 7431;
        table[43] = 7313;
        table[44] = 7193;
        table[45] = 7071;
        table[46] = 6946;
        table[47] = 6819;
        table[48] = 6691;
        table[49] = 6560;
        table[50] = 6427;
        table[51] = 6293;
        table[52] = 6156;
        table[53] = 6018;
        table[54] = 5877;
        table[55] = 5735;
        table[56] = 5591;
        table[57] = 5446;
        table[58] = 5299;
        table[59] = 5150;
        table[60] = 5000;
        table[61] = 4848;
        table[62] = 4694;
        table[63] = 4539;
        table[64] = 4383;
        table[65] = 4226;
        table[66] = 4067;
        table[67] = 3907;
        table[68] = 3746;
        table[69] = 3583;
        table[70] = 3420;
        table[71] = 3255;
        table[72] = 3090;
        table[73] = 2923;
        table[74] = 2756;
        table[75] = 2588;
        table[76] = 2419;
        table[77] = 2249;
        table[78] = 2079;
        table[79] = 1908;
        table[80] = 1736;
        table[81] = 1564;
        table[82] = 1391;
        table[83] = 1218;
        table[84] = 1045;
        table[85] = 871;
        table[86] = 697;
        table[87] = 523;
        table[88] = 348;
        table[89] = 174;

        return table[deg];
    }

    public static int getRadius() {
        return 6;
    }

    public final int getX() {
        return (int)(this.posX / Projectile.scale);
    }

    /**
     * Walks the segment from the current to the previous pixel position and returns the squared
     * distance to (tx, ty) as soon as it stops shrinking, since along a straight segment the first
     * rise means the minimum has passed. If the walk ends first, the last point's distance is
     * returned.
     */
    public final int closestDistanceSq(int tx, int ty) {
        LineWalker lw = this.stepper;
        lw.reset(this.getX(), this.getY(), this.getPrevX(), this.getPrevY());
        int bestDistSq = Integer.MAX_VALUE;
        int l;
        do {
            int x = lw.getX();
            int y = lw.getY();
            x = x - tx;
            y = y - ty;
            l = x * x + y * y;
            if(l >= bestDistSq) {
                return bestDistSq;
            }
            bestDistSq = l;
        } while(lw.step());
        return l;
    }

    /**
     * Position advances by the velocity from before this step; then velY loses 13600 and velX
     * gains windEffect × 34. From rest, the first step leaves posY unchanged and the second lowers
     * it by 462, about half a pixel.
     */
    public final void step(int windEffect) {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.posX += this.velX * 34L / 1000L;
        this.posY += this.velY * 34L / 1000L;
        this.velY -= Projectile.scale * 13600 / 1000;
        this.velX += windEffect * 34 * Projectile.scale / 1000;
        ++this.stepCount;
        ++this.stepsSinceStart;
    }

    /**
     * prevX and prevY keep their old values, so until the next step, bounds and distance checks
     * span from the new position back to the previous one.
     */
    public final void setPosition(Point2D pos) {
        this.posX = pos.x * Projectile.scale;
        this.posY = pos.y * Projectile.scale;
    }

    public final int getY() {
        return (int)(this.posY / Projectile.scale);
    }

    public final boolean isMovingSlowerThan(int minSpeed) {
        // minSpeed is widened to long before multiplying, so minSpeed² × 1000² doesn't overflow
        // int; minSpeed 10 compares against 100,000,000.
        return this.velX * this.velX + this.velY * this.velY < (long)minSpeed * minSpeed * Projectile.scale * Projectile.scale;
    }

    public final int getPrevX() {
        return (int)(this.prevX / Projectile.scale);
    }

    /**
     * Truncates toward zero: 50 halves the velocity, and 0 stops it.
     */
    public final void scaleVelocity(int pct) {
        this.velX = this.velX * pct / 100L;
        this.velY = this.velY * pct / 100L;
    }

    public final int getPrevY() {
        return (int)(this.prevY / Projectile.scale);
    }

    public final float getExactX() {
        return (float)this.posX / Projectile.scale;
    }

    public final float getExactY() {
        return (float)this.posY / Projectile.scale;
    }

    public final float getExactPrevX() {
        return (float)this.prevX / Projectile.scale;
    }

    public final float getExactPrevY() {
        return (float)this.prevY / Projectile.scale;
    }

    public final float getVelocityX() {
        return (float)this.velX / Projectile.scale;
    }

    public final float getVelocityY() {
        return (float)this.velY / Projectile.scale;
    }

    public final float getSpeed() {
        float x = this.getVelocityX();
        float y = this.getVelocityY();
        return (float)Math.sqrt(x * x + y * y);
    }

    // Integer square root of the squared velocity, rounded up.
    public final int getIntegerSpeed() {
        // Digit-by-digit root: one starts at the largest power of four not above n, and each pass
        // settles one bit of res; adding 1 when the remainder exceeds res rounds to the nearest
        // integer. velX 3000 and velY 4000 give n = 25,000,000, res 5000, and 5 after dividing by
        // scale.
        long one = 1L << 60;
        long n = this.velX * this.velX + this.velY * this.velY;

        long res;
        for(res = 0L; one > n; one /= 4L);

        while(one != 0L) {
            if(n >= res + one) {
                n -= res + one;
                res += 2L * one;
            }

            res /= 2L;
            one /= 4L;
        }

        if(n > res) {
            ++res;
        }

        return (int)res / Projectile.scale;
    }

    private final Bounds bounds = new Bounds(0, 0, 0, 0);
    /**
     * Returns the same Bounds instance on every call, overwritten each time, so a caller must copy
     * it to keep a result.
     */
    public final Bounds getBounds() {
        int l = this.getX();
        int t = this.getY();
        int r = this.getPrevX();
        int b = this.getPrevY();
        // The box spans the current and previous positions, padded by the radius; top is the
        // larger y.
        bounds.top = Math.max(t, b) + getRadius();
        bounds.left = Math.min(l, r) - getRadius();
        bounds.right = Math.max(l, r) + getRadius();
        bounds.bottom = Math.min(t, b) - getRadius();
        return bounds;
    }

    /**
     * One LineWalker reused by every closestDistanceSq call on this projectile, so those calls
     * share its state.
     */
    private final LineWalker stepper = new LineWalker(0, 0, 0, 0);

}
