/*
 * Image view that draws the campaign map and maps touches to levels. buildMap scans the map image
 * for marker pixels, draws a flag on each one, records its position as the next level index and
 * shows the result. findNearestPoint converts view coordinates to image pixels and returns the
 * index of the closest recorded marker. It reads the bitmap and points that buildMap sets, so
 * buildMap runs first.
 */
package de.pelrozo.xcannon.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.Point2D;

import java.util.ArrayList;

public class CampaignMap extends ImageView {
    
    /**
     * Marker positions in map-image pixels, in the order they are found, so index i is level i.
     */
    private ArrayList points = new ArrayList();
    private Bitmap mapBitmap = null;

    public CampaignMap(Context context) {
        super(context);
    }
    
    public CampaignMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final int findNearestPoint(float x, float y) {
        // View coordinates are scaled to image pixels: a touch at x 300 on a 600-wide view over a
        // 1200-wide image gives dx 600.
        double dx = (double) x / getWidth() * mapBitmap.getWidth();
        double dy = (double) y / getHeight() * mapBitmap.getHeight();
        
        Point2D p = new Point2D((int) dx, (int) dy);
        // With no recorded markers the loop is skipped and 0 is returned.
        int nearest = 0;
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < points.size(); ++i) {
            Point2D q = (Point2D) points.get(i);
            float d2 = q.squaredDistanceTo(p);
            // The strict comparison keeps the lower index when two markers are equally near.
            if (d2 < minDist) {
                minDist = d2;
                nearest = i;
            }
        }
        
        return nearest;
    }
    
    public final void buildMap(int selectedLevel) {
        Bitmap bridgeImage = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.campaign);
        
        Bitmap blueflag = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.blueflag);
        Bitmap redflag = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.redflag);
        Bitmap redarrow = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.redarrow);
        
        //  add the flags
        int width = bridgeImage.getWidth();
        int height = bridgeImage.getHeight();
        
        mapBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mapBitmap);
        Paint p = new Paint();
        c.drawBitmap(bridgeImage, 0.0f, 0.0f, p);
        
        int currentIndex = 0;
        // Columns are scanned from left to right, so level numbers increase from left to right
        // across the map.
        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height; ++j) {
                // magenta pixels mark the level positions, at most one per column
                if (bridgeImage.getPixel(i, j) == 0xFFFF00FF) {
                    Bitmap flagbitmap;
                    // Levels before the selected one get a blue flag, and the selected one and all
                    // later ones get a red flag.
                    if (currentIndex < selectedLevel) {
                        flagbitmap = blueflag;
                    } else {
                        flagbitmap = redflag;
                    }
                    // The flag's bottom-left corner sits on the marker pixel.
                    c.drawBitmap(flagbitmap, i, j - flagbitmap.getHeight(), p);
                    points.add(new Point2D(i, j));
                    
                    if (currentIndex == selectedLevel) {
                        // The arrow sits above the flag, centred on the marker and shifted 2
                        // pixels right.
                        c.drawBitmap(redarrow, i - redarrow.getWidth() / 2 + 2,
                                j - flagbitmap.getHeight() - redarrow.getHeight(), p);
                    }
                    ++currentIndex;
                    break;
                }
            }
        }
        
        setImageBitmap(mapBitmap);
    }
    
}
