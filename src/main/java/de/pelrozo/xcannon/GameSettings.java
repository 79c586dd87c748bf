/*
 * Reads the game options once from the application's default shared preferences into
 * package-visible fields. Later reads see the values as they were when the object was built, and
 * nothing here writes them back.
 */
package de.pelrozo.xcannon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

//----------------------------------------------------------------------------------------------------
public final class GameSettings
//----------------------------------------------------------------------------------------------------
{
    boolean widescreen;
    boolean stress;
    boolean simSound;
    boolean screamSound;
    boolean helpingHand;
    int difficulty;
    boolean reducedRes;
    
    boolean thanksDialogShown;
    boolean savegamesSaved;
    
    Context context;
    
    //----------------------------------------------------------------------------------------------------
    public GameSettings(Context _context)
    //----------------------------------------------------------------------------------------------------
    {
    	context = _context;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// Each key falls back to its default when absent: widescreen, stress and both sound
    	// options start on, while the helping hand, reduced resolution and both dialog or save
    	// flags start off.
    	widescreen = prefs.getBoolean("widescreenPref", true);
    	stress = prefs.getBoolean("stressPref", true);
    	simSound = prefs.getBoolean("simSoundPref", true);
    	screamSound = prefs.getBoolean("screamSoundPref", true);
    	helpingHand = prefs.getBoolean("helpingHandPref", false);
    	// Difficulty is stored as an int and is 0 when no value has been saved yet.
    	difficulty = prefs.getInt("difficulty", 0);
    	thanksDialogShown = prefs.getBoolean("thanks_dialog_shown", false);
    	savegamesSaved = prefs.getBoolean("savegames_saved", false);
    	reducedRes = prefs.getBoolean("reducedRes", false);
    }
    
    public final boolean isSimSound() { return simSound; }
}
