/*
 * Draws inclusive random integers from one shared static Random, which setSeed reseeds, so draws
 * through the two-argument form repeat for a given seed.
 */
package de.pelrozo.xcannon.game;

import android.util.Log;

import java.util.Random;

public abstract class RandomUtil {

    private static Random random = new Random();
    public static int randomInRange(int min, int max) {
        return randomInRange(random, min, max);
    }

    /** The same draw from the given generator instead of the seeded one. */
    public static int randomInRange(Random generator, int min, int max) {
        // Both ends count: (3, 5) yields 3, 4 or 5, and max <= min returns min.
        if(max <= min) {
            return min;
        }
        return min + generator.nextInt(max + 1 - min);
    }
    public static void setSeed(long seed) {
        Log.d("xcannon", "seeding with " + seed);
        random.setSeed(seed);
    }
}
