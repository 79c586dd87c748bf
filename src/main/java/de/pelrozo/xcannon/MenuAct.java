/*
 * Keeps the menu side of the game activity: the current GameInfo, the campaign progress, and one
 * MainMenuDialog at a time, where each new screen replaces the previous dialog. When a campaign
 * level is won it unlocks achievements by level and advances the progress. Subclasses supply game
 * start and resume, achievement unlocking and menu preparation.
 */
package de.pelrozo.xcannon;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.example.games.basegameutils.BaseGameActivity;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.menu.CampaignProgress;
import de.pelrozo.xcannon.menu.MainMenuDialog;
import de.pelrozo.xcannon.menu.MainMenuDialog.MenuScreen;

/**
 * Menu management.
 */
public abstract class MenuAct extends BaseGameActivity {
    /**
     * Its selected level is -1 outside the campaign, and both onPlayerWon and showMainMenu branch
     * on that value.
     */
    private CampaignProgress campaignProgress;
    private MainMenuDialog menuDialog = null;

    /** Container of menu dialogs. */
    protected FrameLayout menuBackground;

    GameInfo gameInfo;

    /**
     * The old dialog is hidden first so that only one menu dialog is referenced at a time.
     */
    private void showMenuDialog(MenuScreen target) {
        // close a previously shown dialog
        dismissMenuDialog();

        // replace dialog w/ target screen
        menuDialog = new MainMenuDialog(this, gameInfo, campaignProgress, target);
        menuDialog.setOnDismissListener(new MenuDismissListener(this));
        menuDialog.show();
    }

    protected void onPlayerWon(int playerWon) {
        int level = campaignProgress.getSelectedLevel(); // -1 for single and multiplayer games
        // Only a win by player index 0 counts. Worked case: winning level 5 unlocks the first two
        // achievements but not the third.
        if (level >= 0 && playerWon == 0) { // player has managed to complete campaign level
            // unlock achievements
            if (level >= 2) unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_1");
            if (level >= 5) unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_2");
            if (level >= 8) unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_3");

            // advance to next campaign level
            campaignProgress.advanceProgress();
        }
    }

    protected abstract void startGame(GameInfo gameInfo);

    protected abstract void resumeGame(GameInfo gameInfo);

    protected abstract void unlockAchievement(String achievementId);

    protected final void showMainMenu() {
        if (campaignProgress.getSelectedLevel() >= 0) {
            // campaign mode, start campaign menu
            campaignProgress.setSelectedLevel(-1);
            showMenuDialog(MenuScreen.Campaign);
        } else {
            // otherwise prompt for game type
            showMenuDialog(MenuScreen.Main);
        }
    }

    protected final void dismissMenuDialog() {
        if (menuDialog != null) {
            // On Android, hide does not fire the dismiss listener, so the MenuDismissListener does
            // not run here.
            menuDialog.hide();
            menuDialog = null;
        }
    }

    protected abstract void prepareMenu();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup succeeds only because subclasses set their content view before calling this
        // method.
        menuBackground = (FrameLayout) findViewById(R.id.menu_bg_stuff);
        this.gameInfo = new GameInfo();
        this.campaignProgress = new CampaignProgress(this);

        AdManager.preload(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
