/*
 * Turns a touch on the campaign map into a started campaign level. The nearest map point is taken
 * as the level index, and indexes above maxLevel are ignored. For an allowed index, the dialog's
 * shared gameInfo gets that level's opponent strength, castle sizes, terrain and world size, and
 * the choice is recorded in campaignProgress. The settings are then saved and the dialog is
 * closed.
 */
package de.pelrozo.xcannon.menu;

import android.view.MotionEvent;
import android.view.View;

import de.pelrozo.xcannon.game.GameInfo;

final class CampaignLevelTouchListener implements View.OnTouchListener
{
    final MainMenuDialog dialog;
    /**
     * Highest level index that may be started; with maxLevel 3, a touch nearest point 5 changes
     * nothing.
     */
    private final int maxLevel;
    
    CampaignLevelTouchListener(MainMenuDialog dialog, int maxLevel)
    {
        this.dialog = dialog;
        this.maxLevel = maxLevel;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Only the press starts a level, so one tap starts at most one level even though its move
        // and release events also arrive here.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The listener must be attached to a CampaignMap; on any other view this cast throws
            // ClassCastException.
            int index = ((CampaignMap)view).findNearestPoint(motionEvent.getX(), motionEvent.getY());
            if (index <= maxLevel)
            {
                // Help is cleared first so that only the default branch turns it back on; without
                // this, choosing level 0 once would leave help enabled for every later level.
                dialog.gameInfo.mTrajectoryHelp = false;
                // Every case writes all four settings, so nothing from an earlier selection
                // survives; only levels 7 and 8 give the second castle entry a larger size than
                // the first.
                switch (index)
                {
                    case 4:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Normal;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.SandDesert;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Middle;
                        break;
                    case 3:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Normal;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.SandDesert;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Small;
                        break;
                    case 1:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Easy;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.GrassyLand;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Middle;
                        break;
                    case 2:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Easy;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.GrassyLand;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Middle;
                        break;
                    case 5:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Normal;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.RockyDesert;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Big;
                        break;
                    case 6:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Hard;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.RockyMountains;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Middle;
                        break;
                    case 7:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Hard;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Big;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.RockyMountains;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Big;
                        break;
                    case 8:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Hard;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Big;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Huge;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.RockyMountains;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Big;
                        break;
                    // Reached for level 0 and for any index without its own case, such as 9 or
                    // more when maxLevel allows it: the easiest opponent on a small world, and the
                    // only branch that turns trajectory help on.
                    default:
                        dialog.gameInfo.mAILevel = GameInfo.AILevel.Easy;
                        dialog.gameInfo.mCastleSize[0] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mCastleSize[1] = GameInfo.CastleSize.Normal;
                        dialog.gameInfo.mLevelType = GameInfo.LevelType.GrassyLand;
                        dialog.gameInfo.mWorldSize = GameInfo.WorldSize.Small;
                        dialog.gameInfo.mTrajectoryHelp = true;
                        break;
                }
                // Every field is set before the save below, so the written file holds this level's
                // settings, the single-player type and a fresh seed.
                dialog.campaignProgress.setSelectedLevel(index);
                dialog.gameInfo.mType = GameInfo.Type.SinglePlayer;
                dialog.gameInfo.mRandomSeed = MainMenuDialog.createRandomSeed();
                // Same campaign file name that CampaignSaveTask writes.
                dialog.saveGame("xcanonca.sav");
                dialog.dismiss();
            }
        }
        // Returns true for every event, including touches on locked levels and non-press actions,
        // so the map consumes all touches.
        return true;
    }
}
