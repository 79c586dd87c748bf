/*
 * Base dialog for the game menus: it keeps the shared game settings and campaign progress for
 * subclasses, styles its window, and saves or restores the settings with Java serialization in
 * files under the app's cache directory. Loading copies a stored object into the existing settings
 * instance instead of replacing the reference, so every holder of that instance sees the loaded
 * values.
 */
package de.pelrozo.xcannon.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import de.pelrozo.xcannon.game.GameInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BaseGameDialog extends Dialog {
    protected final GameInfo gameInfo;
    protected final CampaignProgress campaignProgress;

    public BaseGameDialog(Context context, GameInfo gameInfo, CampaignProgress campaignProgress) {
        super(context);

        this.gameInfo = gameInfo;
        this.campaignProgress = campaignProgress;
        setCanceledOnTouchOutside(false);

        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Android requires window features to be requested before content is set, and subclass
        // constructors call setContentView only after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable layoutGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        0xEDFFFFFF, 0xAFFFFFFF, 0x77FFFFFF, 0x44FFFFFF, 0x66FFFFFF
                });
        getWindow().setBackgroundDrawable(layoutGradient);
        getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
    }

    protected final void loadGame(String filename) {
        File loadFile = new File(getContext().getCacheDir(), filename);
        try (FileInputStream is = new FileInputStream(loadFile);
             ObjectInputStream ois = new ObjectInputStream(is)) {
            Object gameInfoObject = ois.readObject();
            // A stored object of any other type is ignored, and the settings stay as they were.
            if (gameInfoObject instanceof GameInfo) {
                gameInfo.copyFrom((GameInfo) gameInfoObject);
            }
        }
        catch (Exception e) {
            Log.w("xcannon", "loading game info failed");
        }
    }

    protected final void saveGame(String filename) {
        File saveFile = new File(getContext().getCacheDir(), filename);
        // Each save overwrites the file, and a failure is only logged.
        try (FileOutputStream os = new FileOutputStream(saveFile);
             ObjectOutputStream oos = new ObjectOutputStream(os)) {
            oos.writeObject(gameInfo);
        }
        catch (Exception e) {
            Log.w("xcannon", "saving game info failed");
        }
    }
}
