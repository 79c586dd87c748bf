/*
 * Drives MainMenuDialog and CampaignProgress on a Robolectric activity by clicking buttons and
 * setting text, then checks the values written into the GameInfo given to the dialog and the
 * labels shown. Each mode screen is entered from the main screen with its button and left with
 * back, which resets the GameInfo type to Invalid. Settings persist per mode, so a new dialog over
 * a fresh GameInfo reads back what an earlier one chose. Campaign levels unlock through a progress
 * counter kept in shared preferences, and the map accepts taps only on unlocked levels.
 */
package de.pelrozo.xcannon.menu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.GameInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the campaign map reads its marker pixels
public class MenuRulesTest {
    /**
     * One activity per test instance, so every dialog and progress object within a test shares its
     * preferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private MainMenuDialog menu(GameInfo info) {
        // Every dialog opens on the main screen unless a test builds one itself.
        MainMenuDialog d = new MainMenuDialog(activity, info, new CampaignProgress(activity), MainMenuDialog.MenuScreen.Main);
        d.show();
        return d;
    }

    private static void click(MainMenuDialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static void type(MainMenuDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String text(MainMenuDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void nameFieldsKeepAtMost12Characters() {
        GameInfo info = new GameInfo();
        MainMenuDialog d = menu(info);
        // Each row is a screen button followed by that screen's name fields; the campaign screen
        // has only the first player's field.
        int[][] screens = { { R.id.btn_singleplayer_game, R.id.edit_player1_name, R.id.edit_player2_name },
                { R.id.btn_two_player_game, R.id.edit_player1_name, R.id.edit_player2_name }, { R.id.btn_campaing_game, R.id.edit_player1_name } };
        for (int[] s : screens) {
            click(d, s[0]);
            type(d, s[1], "Bartholomew");
            assertEquals("Bartholomew", info.mPlayer1Name);
            // Names keep only their first 12 characters, trailing space included, so a
            // 20-character name ends after its first word and the following space.
            type(d, s[1], "Bartholomew the Bold");
            assertEquals("Bartholomew ", info.mPlayer1Name);
            if (s.length > 2) {
                type(d, s[2], "ABCDEFGHIJKLMNO");
                assertEquals("ABCDEFGHIJKL", info.mPlayer2Name);
            }
            d.onBackPressed();
        }
    }

    @Test
    public void buttonsCycleTheirSettingsAndShowThem() {
        GameInfo info = new GameInfo();
        MainMenuDialog d = menu(info);
        click(d, R.id.btn_singleplayer_game);
        // Each click moves the AI level one step, first to Hard, then Easy, then Normal, and the
        // button label follows.
        String[] levels = { "Hard", "Easy", "Normal" };
        for (String level : levels) {
            click(d, R.id.btn_ai_level);
            assertEquals(GameInfo.AILevel.valueOf(level), info.mAILevel);
            assertEquals("AI: " + level, text(d, R.id.btn_ai_level));
        }
        d.onBackPressed();
        for (int screen : new int[] { R.id.btn_singleplayer_game, R.id.btn_two_player_game, R.id.btn_online_game }) {
            click(d, screen);
            // On each of the three screens, world size steps through Big, Small, Middle, with the
            // label updated each time.
            for (String size : new String[] { "Big", "Small", "Middle" }) {
                click(d, R.id.btn_world_size);
                assertEquals(GameInfo.WorldSize.valueOf(size), info.mWorldSize);
                assertEquals("World: " + size, text(d, R.id.btn_world_size));
            }
            if (screen == R.id.btn_online_game) {
                // Online play shows 2 shots per turn before any click, then steps through 3, 1, 2.
                assertEquals("Shots per turn: 2", text(d, R.id.btn_shots_per_turn));
                for (int shots : new int[] { 3, 1, 2 }) {
                    click(d, R.id.btn_shots_per_turn);
                    assertEquals(shots, info.mShotsPerTurn);
                    assertEquals("Shots per turn: " + shots, text(d, R.id.btn_shots_per_turn));
                }
            }
            d.onBackPressed();
        }
    }

    @Test
    public void eachModeSavesAndLoadsItsOwnSettings() {
        GameInfo info = new GameInfo();
        MainMenuDialog d = menu(info);
        click(d, R.id.btn_singleplayer_game);
        type(d, R.id.edit_player1_name, "Solo");
        click(d, R.id.btn_ai_level);
        click(d, R.id.btn_world_size);
        d.onBackPressed();
        // Back clears the type and returns to the main screen, recognised by its quit button.
        assertEquals(GameInfo.Type.Invalid, info.mType);
        assertNotNull("back on the main menu", d.findViewById(R.id.btn_quit));

        click(d, R.id.btn_two_player_game);
        type(d, R.id.edit_player1_name, "Duo");
        click(d, R.id.btn_world_size);
        d.onBackPressed();
        click(d, R.id.btn_online_game);
        click(d, R.id.btn_shots_per_turn);
        d.onBackPressed();

        // A new dialog over a fresh GameInfo must restore each mode's own name, AI level, world
        // size and shots per turn.
        GameInfo fresh = new GameInfo();
        d = menu(fresh);
        click(d, R.id.btn_singleplayer_game);
        assertEquals(GameInfo.Type.SinglePlayer, fresh.mType);
        assertEquals("Solo", text(d, R.id.edit_player1_name));
        assertEquals(GameInfo.AILevel.Hard, fresh.mAILevel);
        assertEquals(GameInfo.WorldSize.Big, fresh.mWorldSize);
        d.onBackPressed();
        click(d, R.id.btn_two_player_game);
        assertEquals("Duo", fresh.mPlayer1Name);
        assertEquals(GameInfo.WorldSize.Small, fresh.mWorldSize);
        d.onBackPressed();
        click(d, R.id.btn_online_game);
        assertEquals(3, fresh.mShotsPerTurn);

        GameInfo started = new GameInfo();
        d = menu(started);
        click(d, R.id.btn_singleplayer_game);
        // Starting closes the dialog, keeps the type and sets a seed from 0 to 9,999,999, which
        // the single-player screen loads back afterwards.
        click(d, R.id.btn_start);
        assertFalse(d.isShowing());
        assertEquals(GameInfo.Type.SinglePlayer, started.mType);
        long seed = started.mRandomSeed;
        assertTrue(seed >= 0 && seed < 10000000);
        GameInfo loaded = new GameInfo();
        menu(loaded).findViewById(R.id.btn_singleplayer_game).performClick();
        assertEquals("the started game is saved", seed, loaded.mRandomSeed);
    }

    @Test
    public void campaignProgressAdvancesOnlyFromTheFrontierLevel() {
        CampaignProgress p = new CampaignProgress(activity);
        assertEquals(0, p.getProgress());
        // Advancing counts only while the selected level equals the current progress: from level 0
        // progress goes to 1, a second advance leaves it at 1, and selecting level 1 then moves it
        // to 2.
        p.setSelectedLevel(0);
        p.advanceProgress();
        assertEquals(1, p.getProgress());
        p.advanceProgress(); // the same win again counts only while it is the frontier
        assertEquals(1, p.getProgress());
        p = new CampaignProgress(activity);
        assertEquals("kept in the preferences", 1, p.getProgress());
        p.setSelectedLevel(1);
        p.advanceProgress();
        assertEquals(2, new CampaignProgress(activity).getProgress());
    }

    @Test
    public void aTapOnTheMapStartsOnlyUnlockedLevels() {
        // Progress 1 is written straight into the preferences, so level 1 may start and level 2
        // must not.
        activity.getSharedPreferences("campaign_progress", 0).edit().putInt("progress", 1).commit();
        GameInfo info = new GameInfo();
        MainMenuDialog d = new MainMenuDialog(activity, info, new CampaignProgress(activity), MainMenuDialog.MenuScreen.Campaign);
        d.show();
        CampaignMap map = (CampaignMap) d.findViewById(R.id.campaign_image);
        Bitmap src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.campaign);
        List<int[]> markers = new ArrayList<int[]>();
        // Columns are scanned left to right and only the first marker pixel of each column is
        // kept, so markers come ordered by x; the test treats the third and second of them as
        // levels 2 and 1.
        for (int x = 0; x < src.getWidth(); x++)
            for (int y = 0; y < src.getHeight(); y++)
                if (src.getPixel(x, y) == 0xFFFF00FF) {
                    markers.add(new int[] { x, y });
                    break;
                }
        assertTrue(markers.size() > 2);
        // Laid out at the bitmap's own size, so tap coordinates equal bitmap pixels.
        map.layout(0, 0, src.getWidth(), src.getHeight());

        tap(map, markers.get(2));
        assertTrue("level 2 is locked", d.isShowing());
        assertEquals(GameInfo.Type.Invalid, info.mType);
        tap(map, markers.get(1));
        assertFalse(d.isShowing());
        assertEquals(GameInfo.Type.SinglePlayer, info.mType);
        // A campaign start sets single player, easy AI and no trajectory help.
        assertEquals(GameInfo.AILevel.Easy, info.mAILevel);
        assertFalse(info.mTrajectoryHelp);
    }

    private static void tap(CampaignMap map, int[] at) {
        // A single ACTION_DOWN at the marker's coordinates is all the map gets before the level
        // check.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
    }
}
