/*
 * A fixed-size grid of on/off pixels stored row by row in one BitSet at index width*y+x. Nothing
 * here checks bounds, so callers such as Battle.carve test coordinates first.
 */
package de.pelrozo.xcannon.game;

import java.util.BitSet;

public final class BitGrid {
    
    private final BitSet bits;
    private final int width;
    private final int height;


    public BitGrid(final int w,final int h) {
            width=w;
            height=h;
            bits = new BitSet(width*height);
    }


    public final int getWidth() {
            return width;
    }

    public final boolean isSet(final int x,final int y) {
            return bits.get(width*y+x);
    }

    public final int getHeight() {
            return height;
    }

    public final void clear(final int x,final int y) {
            bits.clear(width*y+x);
    }

    /**
     * Sets column x from row 0 through row y inclusive.
     */
    public final void setColumn(final int x,final int y) {
            for (int i = 0; i <= y; i++) {
                    bits.set(width*i+x);
            }
    }

    /**
     * Sets the 8x8 block covering rows y..y+7 and columns x..x+7; the end index of BitSet.set is
     * exclusive.
     */
    public final void setBlock8(final int x,final int y) {
            for (int i = y; i < y+8; i++) {
                    bits.set(width*i+x,width*i+x+8);
            }   	     
    }
}
