/*
 * Menu dialog that switches screens by replacing its content view: main menu, campaign,
 * single-player, two-player and online setup. The setup builders write default values into the
 * shared settings, load that mode's save file over them, show the result in the widgets and attach
 * listeners that edit the same settings object. Each builder also installs onBackAction for the
 * back key; on the main screen it closes the dialog, and the two-player and online actions save
 * and return to the main screen.
 */
package de.pelrozo.xcannon.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.GameInfo.Type;

public final class MainMenuDialog extends BaseGameDialog {

    /**
     * Replaced by every builder; onBackPressed runs it instead of the default back handling, and
     * while it is null the back key does nothing.
     */
    Runnable onBackAction = null;

    public MainMenuDialog(Context context, GameInfo gameInfo, CampaignProgress campaignProgress,
            MenuScreen menuToShow) {
        super(context, gameInfo, campaignProgress);

        // Any value other than Campaign opens the main screen.
        switch (menuToShow) {
            case Main:
                buildMainMenu();
                break;
            case Campaign:
                buildCampaignMenu();
                break;
            default:
                buildMainMenu();
                break;
        }

    }

    static long createRandomSeed() {
        // Math.random is below 1, so the seed falls between 0 and 9,999,999; the start listeners
        // compute the same range inline.
        return (long) (Math.random() * 10000000.0);
    }

    private String getResourceText(int resid) {
        // The resource text is cast to String so it can be stored in the name fields and joined
        // into button labels.
        return (String) getContext().getResources().getText(resid);
    }

    final void buildMainMenu() {
        setContentView(R.layout.main_menu_dialog);
        // The main screen wraps its content in both directions, while the campaign screen
        // stretches to the full width.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Back on the main screen clears the game type and closes the dialog.
        onBackAction = new DismissRunnable(this);

        Button campaignButton = (Button) findViewById(R.id.btn_campaing_game);
        campaignButton.setOnClickListener(new CampaignClickListener(this));

        Button singlePlayerButton = (Button) findViewById(R.id.btn_singleplayer_game);
        singlePlayerButton.setOnClickListener(new SinglePlayerClickListener(this));

        Button twoPlayerButton = (Button) findViewById(R.id.btn_two_player_game);
        twoPlayerButton.setOnClickListener(new TwoPlayerClickListener(this));

        Button onlineButton = (Button) findViewById(R.id.btn_online_game);
        onlineButton.setOnClickListener(new OnlineClickListener(this));

        Button onlineLobbyButton = (Button) findViewById(R.id.btn_online_lobby);
        onlineLobbyButton.setOnClickListener(new JoinOnlineClickListener(this));

        Button quitButton = (Button) findViewById(R.id.btn_quit);
        quitButton.setOnClickListener(new CancelClickListener(this));
    }

    static void buildSinglePlayerMenu(MainMenuDialog dialog) {
        dialog.setContentView(R.layout.single_player_dialog);
        // The type and default names are set before loadGame, so values from an earlier saved
        // single-player setup replace these defaults, and a failed load keeps them.
        dialog.gameInfo.mType = Type.SinglePlayer;
        dialog.gameInfo.mPlayer1Name = dialog.getResourceText(R.string.player1);
        dialog.gameInfo.mPlayer2Name = dialog.getResourceText(R.string.ai);
        dialog.loadGame("xcanonsp.sav");

        dialog.onBackAction = new SinglePlayerSaveTask(dialog);

        EditText player1Text = (EditText) dialog.findViewById(R.id.edit_player1_name);
        // Each field is filled before its watcher is attached, so filling it does not write back
        // through the watcher.
        dialog.updatePlayer1NameField();
        player1Text.addTextChangedListener(new Player1NameWatcher(dialog));

        EditText player2Text = (EditText) dialog.findViewById(R.id.edit_player2_name);
        dialog.updatePlayer2NameField();
        player2Text.addTextChangedListener(new Player2NameWatcher(dialog));

        Button aiButton = (Button) dialog.findViewById(R.id.btn_ai_level);
        dialog.updateAILevelLabel();
        aiButton.setOnClickListener(new AILevelClickListener(dialog));

        Button worldButton = (Button) dialog.findViewById(R.id.btn_world_size);
        dialog.updateWorldSizeLabel();
        worldButton.setOnClickListener(new SinglePlayerWorldSizeListener(dialog));

        Button startButton = (Button) dialog.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new SinglePlayerStartListener(dialog));
    }

    final void buildCampaignMenu() {

        setContentView(R.layout.campaign_dialog);
        // Full width, so the map image can use the whole width of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Unlike the other setup screens, this builder leaves the game type as it was.
        gameInfo.mPlayer1Name = getResourceText(R.string.player1);
        gameInfo.mPlayer2Name = getResourceText(R.string.evilenemy);
        loadGame("xcanonca.sav");

        onBackAction = new CampaignSaveTask(this);

        EditText player1Text = (EditText) findViewById(R.id.edit_player1_name);
        updatePlayer1NameField();
        player1Text.addTextChangedListener(new PlayerNameWatcher(this));

        // The progress value goes both to the touch listener and to buildMap as the selected
        // level; with progress 2, levels 0 and 1 get blue flags and level 2 gets a red flag and
        // the arrow.
        int currentMaxLevel = campaignProgress.getProgress();
        CampaignMap image = (CampaignMap) findViewById(R.id.campaign_image);
        image.setOnTouchListener(new CampaignLevelTouchListener(this, currentMaxLevel));
        image.buildMap(currentMaxLevel);
    }

    static void buildTwoPlayerMenu(MainMenuDialog dialog) {
        dialog.setContentView(R.layout.two_player_dialog);
        // Same order as the single-player screen: defaults first, then the two-player save file,
        // then the fields.
        dialog.gameInfo.mType = Type.TwoPlayer;
        dialog.gameInfo.mPlayer1Name = dialog.getResourceText(R.string.player1);
        dialog.gameInfo.mPlayer2Name = dialog.getResourceText(R.string.player2);
        dialog.loadGame("xcanontp.sav");

        dialog.onBackAction = new TwoPlayerBackRunnable(dialog);

        EditText player1Text = (EditText) dialog.findViewById(R.id.edit_player1_name);
        dialog.updatePlayer1NameField();
        player1Text.addTextChangedListener(new Player1NameTwoPlayerWatcher(dialog));

        EditText player2Text = (EditText) dialog.findViewById(R.id.edit_player2_name);
        dialog.updatePlayer2NameField();
        player2Text.addTextChangedListener(new Player2NameTwoPlayerWatcher(dialog));

        Button worldButton = (Button) dialog.findViewById(R.id.btn_world_size);
        dialog.updateWorldSizeLabel();
        worldButton.setOnClickListener(new TwoPlayerWorldSizeListener(dialog));

        Button startButton = (Button) dialog.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new TwoPlayerStartListener(dialog));
    }

    final void updateWorldSizeLabel() {
        // The button is looked up in the current content, so on screens without it the label
        // update does nothing.
        Button worldButton = (Button) findViewById(R.id.btn_world_size);
        if (worldButton != null) {
            String worldName = getResourceText(R.string.world_size);
            String sizeName = gameInfo.mWorldSize.name();
            // The label is the world_size text, a space, and the entry of the worldsize array at
            // the enum's ordinal.
            String[] values = getContext().getResources().getStringArray(R.array.worldsize);
            // The ordinal must be a valid index: if the array has two entries and the ordinal is
            // 2, the enum's own name is shown instead.
            if (values != null && (values.length - 1) >= gameInfo.mWorldSize.ordinal()) {
                sizeName = values[gameInfo.mWorldSize.ordinal()];
            }
            worldButton.setText(worldName + " " + sizeName);
        }
    }

    static void buildOnlineMenu(MainMenuDialog dialog) {
        dialog.setContentView(R.layout.online_dialog);
        dialog.gameInfo.mType = Type.Online;
        dialog.gameInfo.mPlayer1Name = dialog.getResourceText(R.string.player1);
        dialog.gameInfo.mPlayer2Name = dialog.getResourceText(R.string.player2);
        // Two shots per turn is the online default; it is set before loading, so a saved value
        // overrides it.
        dialog.gameInfo.mShotsPerTurn = 2;
        dialog.loadGame("xcanononl.sav");

        dialog.onBackAction = new OnlineBackRunnable(dialog);

        Button worldButton = (Button) dialog.findViewById(R.id.btn_world_size);
        dialog.updateWorldSizeLabel();
        worldButton.setOnClickListener(new OnlineWorldSizeListener(dialog));

        Button shotsButton = (Button) dialog.findViewById(R.id.btn_shots_per_turn);
        dialog.updateShotsPerTurnLabel();
        shotsButton.setOnClickListener(new ShotsPerTurnListener(dialog));

        Button startButton = (Button) dialog.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new OnlineGameClickListener(dialog));
    }

    final void updateAILevelLabel() {
        // Built like the world size label: the ai_level text plus the ailevel array entry at the
        // ordinal, or the enum name when the array is too short.
        Button aiButton = (Button) findViewById(R.id.btn_ai_level);
        if (aiButton != null) {
            String aiName = getResourceText(R.string.ai_level);
            String aiLevelName = gameInfo.mAILevel.name();
            String[] values = getContext().getResources().getStringArray(R.array.ailevel);
            if (values != null && (values.length - 1) >= gameInfo.mAILevel.ordinal()) {
                aiLevelName = values[gameInfo.mAILevel.ordinal()];
            }
            aiButton.setText(aiName + " " + aiLevelName);
        }
    }

    final void updateShotsPerTurnLabel() {
        Button shotsButton = (Button) findViewById(R.id.btn_shots_per_turn);
        if (shotsButton != null) {
            String shotsText = getResourceText(R.string.shots_per_turn);
            String valueText = Integer.toString(gameInfo.mShotsPerTurn);
            shotsButton.setText(shotsText + " " + valueText);
        }
    }

    final void updatePlayer1NameField() {
        // Both name updaters do nothing on screens that lack the field.
        EditText playerNameField = (EditText) findViewById(R.id.edit_player1_name);
        if (playerNameField != null) {
            playerNameField.setText(gameInfo.mPlayer1Name);
        }
    }

    final void updatePlayer2NameField() {
        EditText playerNameField = (EditText) findViewById(R.id.edit_player2_name);
        if (playerNameField != null) {
            playerNameField.setText(gameInfo.mPlayer2Name);
        }
    }

    /**
     * Screens that can be chosen when the dialog is created.
     */
    public static enum MenuScreen {
        Main, Campaign,
    }

    @Override
    public final void onBackPressed() {
        // The superclass handler is never called, so the back key does not cancel this dialog by
        // itself.
        if (onBackAction != null) {
            onBackAction.run();
        }
    }

}
