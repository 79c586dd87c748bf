/*
 * Runs one match of a two-player, turn-based cannon game as an Android activity on top of the menu
 * activity. It builds a GameRenderer and two players from a GameInfo, turns touches on the surface
 * into aiming or cannon selection, and shows or hides each side's panels to match whose turn it
 * is. A SimulationThread animates shots; it exists only between surfaceCreated and
 * surfaceDestroyed, and the methods that use it skip it while it is null. The renderer
 * (controller), the players array and the TurnHistory are shared state that releaseGame clears
 * together. The TurnHistory's bytes survive in the saved instance state, and onCreate rebuilds the
 * match by replaying them.
 */
package de.pelrozo.xcannon;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.LevelParams;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.game.RandomUtil;
import de.pelrozo.xcannon.gameandroid.AimOverlay;
import de.pelrozo.xcannon.gameandroid.GameRenderer;
import de.pelrozo.xcannon.gameandroid.GameView;
import de.pelrozo.xcannon.gameandroid.SimulationThread;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.player.AIPlayer;
import de.pelrozo.xcannon.player.HumanPlayer;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.RemotePlayer;
import de.pelrozo.xcannon.player.TurnHistory;

/**
 * Subclasses still supply resumeGame, unlockAchievement and prepareMenu. The activity registers
 * itself as the callback of the game view's surface holder.
 */
public abstract class GameAct extends MenuAct implements SurfaceHolder.Callback {
    /** The action to perform once signed in. */
    public enum SignInAction {
        None,
        ViewOnlineGames,
        CreateOnlineGame,
        ViewLeaderboard
    }

    // data
    private SimulationThread gameLoop;
    private GameUiListener eventListener;
    /**
     * The index matches the player index: entry 0 belongs to player index 0. All per-player view
     * arrays are filled in onCreate and switched by updateControls.
     */
    private RelativeLayout[] playerControls = new RelativeLayout[2]; // 0 == player0, 1 == player1
    private RelativeLayout[] playerInfoLayouts = new RelativeLayout[2];
    private ProgressBar[] spinners = new ProgressBar[2];
    private TextView[] windViews = new TextView[2];

    GameView gameView;
    protected GameRenderer controller;
    /**
     * Null until onCreate creates it. Several methods call dismiss on it without a null check, so
     * they must not run before onCreate.
     */
    AimOverlay touchHandler = null;
    /**
     * createGame fills both entries and releaseGame clears both. currentPlayer reads the entry at
     * the renderer's turn index.
     */
    private Player[] players = new Player[2]; // indexed by player #
    /**
     * Must exist before createGame runs, because HumanPlayer and AIPlayer receive it when they are
     * built.
     */
    protected TurnHistory replayLog = null;
    private TextView[] nameViews = new TextView[2];
    protected AdView adView = null;
    protected SignInAction signInAction = SignInAction.None;

    /**
     * The listener is created here so that it already exists when createGame hands it to the
     * renderer.
     */
    public GameAct() {
        eventListener = new GameUiListener(this);
    }

    /**
     * Acts only while a renderer exists, no projectile is in flight and the current player is
     * human. Otherwise it returns true without doing anything, so those touches are still
     * consumed. Screen pixels are converted to world coordinates through the view's viewport
     * before they reach the overlay or the player.
     */
    boolean handleTouch(MotionEvent event) {
        boolean handled = true;
        if (controller != null && !controller.isProjectileActive() && currentPlayer().isHuman()) {
            Point2D screenPoint = new Point2D((int) event.getX(), (int) event.getY());
            Point2D worldPoint = gameView.getViewport().toWorld(screenPoint);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // a touch not taken by the aim overlay selects a cannon
                if (!touchHandler.onPress(worldPoint)) {
                    touchHandler.dismiss();
                    Player player = currentPlayer();
                    player.selectCannonAt(worldPoint);
                    if (player.hasSelectedCannon()) {
                        // The viewport scale is passed along with the player so the overlay can
                        // relate world distances to the screen.
                        touchHandler.setTarget(player, gameView.getViewport().getScale());
                        gameView.setTrail(player.getTrajectory());
                        // The renderer's tick is used here as a redraw, so the new selection and
                        // trail appear at once.
                        controller.onTick();
                    }
                }
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                touchHandler.onRelease(worldPoint);
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                touchHandler.onDrag(worldPoint);
            } else {
                // Any other action, for example a cancel, is reported as unhandled.
                handled = false;
            }
        }
        return handled;
    }

    @Override
    protected void onPlayerWon(int playerIndex) {
        super.onPlayerWon(playerIndex);

        // disable all player controls
        updateControls(false);
        touchHandler.dismiss();

        controller.onTick();

        Player winner = players[playerIndex];

        // achievement for winning with at most one shot
        if (winner.isHuman()) {
            // A win with a shot count of 0 or 1 qualifies; a count of 2 does not.
            if (winner.getShotCount() <= 1)
                unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_4");
        }

        // show win dialog
        showWinDialog(winner);
    }

    /**
     * Does nothing to the board when the renderer has been released or the next player is gone.
     * Even then it still calls updateControls(true), which shows the menu if no game exists.
     */
    protected void startTurn(int previousPlayer, int nextPlayer) {
        Player p = players[nextPlayer];
        if (controller != null && p != null) { // player could already be destroyed
            // activate player
            p.activate();

            touchHandler.dismiss();
            // The overlay is wired only for a human player who already has a cannon selected.
            // Otherwise it stays dismissed until a touch selects one.
            if(p.isHuman() && p.hasSelectedCannon()) {
                // configure touch <-> world wire
                touchHandler.setTarget(p, gameView.getViewport().getScale());
            }

            // configure holes and trail for current player
            gameView.items =  p.getHistory();
            gameView.setTrail(p.getTrajectory());

            controller.onTick();
        }

        // show player control panel
        updateControls(true);
    }

    @Override
    protected final void startGame(GameInfo gameInfo) {
        this.replayLog = new TurnHistory(gameInfo);
        createGame(gameInfo, 0);

        // draw initial game state
        controller.onTick();

        // player 1 takes the first turn
        currentPlayer().activate();
        updateControls(true);
    }

    /**
     * Seeding the RNG before the level and players are built makes construction repeat for the
     * same GameInfo. The restore path in onCreate rebuilds from the saved log's GameInfo and
     * depends on this. If no loop exists yet, surfaceCreated attaches the renderer later.
     */
    protected final void createGame(GameInfo gameInfo, int localPlayerIndex) {
        // compute screen parameters for GameRenderer
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);

        // initialize RNG
        RandomUtil.setSeed(gameInfo.mRandomSeed);

        // build game assets
        LevelParams params = new LevelParams(display.widthPixels, display.heightPixels, gameInfo);
        controller = new GameRenderer(params, gameView, gameInfo.mShotsPerTurn, eventListener);

        // create players
        switch(gameInfo.mType) {
        case TwoPlayer:
            // both players are human, each in its own turn
            players[0] = new HumanPlayer(controller, replayLog, 0, gameInfo.mPlayer1Name);
            players[1] = new HumanPlayer(controller, replayLog, 1, gameInfo.mPlayer2Name);
            break;
        case Online:
            // determine remote player's name and index
            int remotePlayerIndex = (localPlayerIndex + 1) % 2;
            String localPlayerName = localPlayerIndex == 0 ? gameInfo.mPlayer1Name : gameInfo.mPlayer2Name;
            String remotePlayerName = remotePlayerIndex == 0 ? gameInfo.mPlayer1Name : gameInfo.mPlayer2Name;

            // local player is human
            players[localPlayerIndex] = new HumanPlayer(controller, replayLog, localPlayerIndex, localPlayerName);
            // The remote player is not given the turn log.
            players[remotePlayerIndex] = new RemotePlayer(controller, remotePlayerIndex, remotePlayerName);
            break;
        // Every type other than TwoPlayer and Online puts the human at index 0 and the AI at index
        // 1.
        default:
            // player 1 is human, player 2 is AI
            players[0] = new HumanPlayer(controller, replayLog, 0, gameInfo.mPlayer1Name);
            players[1] = new AIPlayer(controller, replayLog, gameInfo.mPlayer2Name, gameInfo.mAILevel);
            break;
        }

        // show trajectory help for the local player
        if(gameInfo.mTrajectoryHelp) {
            ((HumanPlayer) players[localPlayerIndex]).enableTrajectoryHelp();
        }

        // glue game to render loop
        if(gameLoop != null)  gameLoop.setGame(controller);
    }

    /**
     * The dismiss listener receives the dialog itself so it can act on it when the dialog closes.
     */
    protected void showWinDialog(Player winner) {
        updateControls(false);
        WinDialog dialog = new WinDialog(this, winner, null);
        dialog.setOnDismissListener(new WinDialogDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * With a current player, it hides the menu and shows the board. The action panel appears only
     * for a human whose turn is active while no king is dead. The info panel appears for whoever
     * moves while the turn is active. The spinner shows for a non-human mover whether or not the
     * turn is active. Without a game, only the menu is shown.
     */
    protected final void updateControls(boolean playerTurnActive) {
        Player current = currentPlayer();
        if (current != null) {
            // game is running and has a current player

            // show/hide system objects
            menuBackground.setVisibility(View.GONE);
            gameView.setVisibility(View.VISIBLE);

            // show/hide SUPPLIES and LIST OF BOUGHT BUY SUPPLIES
            // show/hide FINISH TURN button
            if(playerTurnActive) {
                playerControls[0].setVisibility(current.getPlayerIndex() == 0 && current.isHuman() && !controller.isAnyKingDead() ? View.VISIBLE : View.GONE);
                playerControls[1].setVisibility(1 == current.getPlayerIndex()  && current.isHuman() && !controller.isAnyKingDead() ? View.VISIBLE : View.GONE);
            } else {
                playerControls[0].setVisibility(View.GONE);
                playerControls[1].setVisibility(View.GONE);
            }

            // show/hide NAME/HEALTH, WIND and SPINNER
            this.playerInfoLayouts[0].setVisibility(current.getPlayerIndex() == 0 && playerTurnActive && !controller.isAnyKingDead() ? View.VISIBLE : View.GONE);
            this.playerInfoLayouts[1].setVisibility(1 == current.getPlayerIndex() && playerTurnActive && !controller.isAnyKingDead() ? View.VISIBLE : View.GONE);

            // Spinners ignore playerTurnActive, so they stay visible while a non-human player's
            // shot flies.
            spinners[0].setVisibility(current.getPlayerIndex() == 0 && !current.isHuman() ? View.VISIBLE : View.GONE);
            spinners[1].setVisibility(1 == current.getPlayerIndex() && !current.isHuman() ? View.VISIBLE : View.GONE);

            if(current.isHuman()) {
                // compute and display wind arrow
                int windSpeed = controller.getWind();
                String wtext = getResources().getText(R.string.wind).toString();
                // Integer division before abs: a wind of -45 gives -2, so 2 left arrows; a wind of
                // 15 gives 0 arrows, so only a space is added to the label.
                int arrows = Math.abs(windSpeed/20);
                // A player whose castle is not intact sees question marks instead of a direction.
                // This check is made before the sign of the wind.
                if (!current.isCastleIntact()) {
                    wtext = "? " + wtext + " ?";
                }
                else if (windSpeed < 0) {
                    CharSequence arrow = getResources().getText(R.string.wind_arrow_left);
                    String s = "";
                    for (int i = 0; i < arrows; ++i) {
                        s += arrow;
                    }
                    wtext = s + " " + wtext;
                }
                else if (windSpeed > 0) {
                    CharSequence arrow = getResources().getText(R.string.wind_arrow_right);
                    String s = "";
                    for (int i = 0; i < arrows; ++i) {
                        s += arrow;
                    }
                    wtext = wtext + " " + s;
                }
                windViews[current.getPlayerIndex()].setText(wtext);
                windViews[current.getPlayerIndex()].setVisibility(View.VISIBLE);
            } else {
                // Non-human players get no wind readout.
                windViews[current.getPlayerIndex()].setVisibility(View.GONE);
            }

            // Both players must be non-null here, since each name and colour is refreshed every
            // call.
            for (int i = 0; i < players.length; ++i) {
                nameViews[i].setText(players[i].getName());
                int castleColor = players[i].getCastleColor();
                // Set color similarly to indicator bars
                int color = Color.argb(187, Color.red(castleColor), Color.green(castleColor), Color.blue(castleColor));
                nameViews[i].setBackgroundColor(color);
            }
        } else { // current == null
            // disable all UI elements
            playerControls[0].setVisibility(View.GONE);
            playerControls[1].setVisibility(View.GONE);
            this.playerInfoLayouts[0].setVisibility(View.GONE);
            this.playerInfoLayouts[1].setVisibility(View.GONE);

            menuBackground.setVisibility(View.VISIBLE);
            gameView.setVisibility(View.GONE);
            touchHandler.dismiss();
        }
    }

    protected final Player currentPlayer() {
        // Returns null after releaseGame, which drives updateControls into its menu branch.
        return controller != null ? players[controller.getTurnIndex()] : null;
    }

    protected final void pauseLoop() {
        // Does nothing while no surface exists.
        if(gameLoop != null)  gameLoop.pause();
    }

    /**
     * Replays the logged turns that the controller has not taken yet. The shot that fells a king is
     * logged, but the turn count does not pass it, so a dead king ends the replay.
     */
    protected final void replayLoggedTurns() {
        // The loop ends only because each replay call either raises the renderer's turn count or
        // fells a king.
        while (!controller.isAnyKingDead() && controller.getTurnCount() < replayLog.getTurnCount()) {
            replayLog.replay(controller);
        }
    }

    /** A shot was fired: hides the controls and runs the loop that animates the shot. */
    protected void onShotFired() {
        updateControls(false);
        touchHandler.dismiss();
        // With no loop, the shot is resumed by surfaceCreated, which unpauses when a projectile is
        // active.
        if(gameLoop != null)  gameLoop.unpause();
    }

    /** Release game state and objects. */
    protected void releaseGame() {
        // After this, currentPlayer returns null and startTurn and surfaceCreated skip the game.
        controller = null;
        players[0] = players[1] = null;
        replayLog = null;
    }

    protected final void exitGame() {
        releaseGame();
        // The ad is shown before the ReloadRunnable is handed over.
        AdManager.showAd(new ReloadRunnable(this));
    };

    @Override
    public void onBackPressed() {
        exitGame();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The game helper is set up and the layout is inflated before super.onCreate, because
        // MenuAct.onCreate looks up the menu container by id in this layout.
        getGameHelper().setup();

        setContentView(R.layout.game);

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        gameView = (GameView) findViewById(R.id.simulation_view);
        gameView.setOnTouchListener(new GameTouchListener(this));
        getWindow().setFormat(PixelFormat.RGBX_8888);
        SurfaceHolder holder = gameView.getHolder();
        holder.setFormat(PixelFormat.RGBX_8888);
        // Once the surface exists, surfaceCreated starts the render loop.
        holder.addCallback(this); // register for surface creation event

        playerControls[0] = (RelativeLayout) findViewById(R.id.player1_ctrls);
        playerControls[1] = (RelativeLayout) findViewById(R.id.player2_ctrls);

        BuySuppliesClickListener buysuppliesListener = new BuySuppliesClickListener(this);
        findViewById(R.id.btn_buy_supplies0).setOnClickListener(buysuppliesListener);
        findViewById(R.id.btn_buy_supplies1).setOnClickListener(buysuppliesListener);

        TreasuryClickListener treasuryListener = new TreasuryClickListener(this);
        findViewById(R.id.btn_show_treasury0).setOnClickListener(treasuryListener);
        findViewById(R.id.btn_show_treasury1).setOnClickListener(treasuryListener);

        FinishTurnClickListener finishTurnListener = new FinishTurnClickListener(this);
        findViewById(R.id.btn_finish_turn_0).setOnClickListener(finishTurnListener);
        findViewById(R.id.btn_finish_turn_1).setOnClickListener(finishTurnListener);

        this.playerInfoLayouts[0] = (RelativeLayout) findViewById(R.id.player1_info);
        this.playerInfoLayouts[1] = (RelativeLayout) findViewById(R.id.player2_info);
        nameViews[0] = (TextView) findViewById(R.id.player1_name);
        nameViews[1] = (TextView) findViewById(R.id.player2_name);

        spinners[0] = (ProgressBar) findViewById(R.id.player1_spinner);
        spinners[1] = (ProgressBar) findViewById(R.id.player2_spinner);
        windViews[0] = (TextView) findViewById(R.id.player1_wind);
        windViews[1] = (TextView) findViewById(R.id.player2_wind);

        // The overlay must exist before the restore path below, since onPlayerWon and
        // updateControls call dismiss on it.
        touchHandler = new AimOverlay(this, getResources().getDisplayMetrics());
        gameView.setAimOverlay(touchHandler);

        // The key is written only by onSaveInstanceState, and only for an unfinished game.
        if (savedInstanceState != null && savedInstanceState.containsKey("replaylog")) {
            // continue partial game
            replayLog = new TurnHistory(savedInstanceState.getByteArray("replaylog"));
            // rebuild game controller
            createGame(replayLog.getInfo(), 0);

            // replay each recorded turn of the previous game state
            replayLoggedTurns();

            if (controller.isAnyKingDead()) {
                // the muted replay did not report the win; as in Battle, the first dead king loses
                onPlayerWon(controller.getCastle(0).king.isDead() ? 1 : 0);
            } else {
                // current player takes its next turn
                currentPlayer().activate();
            }
        } else {
            // always display the menu
            showMainMenu();
        }

        // show player control panel
        updateControls(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A finished game, where a king is dead, is not saved, so it cannot be restored into a
        // state with no next turn.
        if (replayLog != null && !controller.isAnyKingDead()) {
            outState.putByteArray("replaylog", replayLog.toBytes());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    // implements Callback
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Log.i("xcannon", "surfaceChanged");

        // HACK issue a redraw of the last game state
        if (controller != null && controller.isProjectileActive() == false) {
            // spinner or waiting for new turn,
            controller.onTick();
        }

    }

    // implements Callback
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Any old loop is stopped before a new one starts, so only one thread drives the renderer.
        // The new loop may be given a null renderer when no game exists.
        Log.i("xcann", "surfaceCreated");

        if(gameLoop != null)  gameLoop.stopGame();
        gameLoop = new SimulationThread();
        gameLoop.setGame(controller);
        gameLoop.startGame();

        if(controller != null) {
            // resume the animation or redraw the last game state
            if (controller.isProjectileActive())
                gameLoop.unpause();
            else
                controller.onTick();

            // Whenever a renderer exists, both players are assumed non-null.
            players[0].onTurnEnd();
            players[1].onTurnEnd();
        }
    }

    // implements Callback
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.i("xconstr", "surfaceDestroyed");

        // Both players are deactivated here; surfaceCreated calls onTurnEnd on both once a new
        // surface exists.
        if(controller != null && players[0] != null) {
            players[0].deactivate();
            players[1].deactivate();
        }

        if(gameLoop != null) {
            gameLoop.stopGame();
            // Cleared so that pauseLoop, onShotFired and createGame skip the loop until the next
            // surface exists.
            gameLoop = null;
        }
    }
}
