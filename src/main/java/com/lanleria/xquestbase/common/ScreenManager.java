/*
 * Static size state shared by the game screens: init reads the display size and density, and
 * initGame derives every size the screens read from the drawing view. The derived fields hold 0 or
 * null until initGame has run, and each call overwrites them all.
 */
package com.lanleria.xquestbase.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanleria.xquestbase.domain.GameOptions;

/**
 * Screen sizes, and the sizes of the game surface and of what is drawn on it.
 */
public class ScreenManager
{
    public static int totalScreenWidthPx;
    public static int totalScreenHeightPx;
    private static float density = 1f;

    public static int gameScreenWidthPx;
    public static int gameScreenHeightPx;
    public static Rect gameArea;
    public static int tileSizePx;
    public static int charSizePx;
    public static int itemPaddingPx;
    public static int sepItemWidthPx;
    public static int sepItemHeightPx;
    public static int infoBarHeight;
    public static int cameraX;
    public static int cameraY;
    public static int cameraWidth;
    public static int cameraHeight;
    public static int gameDialogWidth;
    public static int gameDialogHeight;

    public static void init(Activity activity)
    {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        totalScreenWidthPx = dm.widthPixels;
        totalScreenHeightPx = dm.heightPixels;
        // A non-positive density would collapse every dp size to 0, so 1 is used instead.
        density = dm.density > 0 ? dm.density : 1f;
    }

    public static int dpToPx(int dp)
    {
        return Math.round(dp * density);
    }

    public static int getDefaultTileCount(Context context)
    {
        return GameOptions.TILE_COUNT_NORMAL;
    }

    /**
     * Sizes the game for its surface. The tile-size option sets how many rows of squares the
     * map shows: more rows for smaller squares, fewer for bigger ones.
     */
    public static void initGame(Activity activity, View view)
    {
        init(activity);
        // Before layout the view reports 0, and the full display size is used instead.
        gameScreenWidthPx = view.getWidth() > 0 ? view.getWidth() : totalScreenWidthPx;
        gameScreenHeightPx = view.getHeight() > 0 ? view.getHeight() : totalScreenHeightPx;
        gameArea = new Rect(0, 0, gameScreenWidthPx, gameScreenHeightPx);

        // A fifth of the height, never under 48 dp: 1080 px gives 216; 400 px at density 3 gives
        // 144.
        infoBarHeight = Math.max(dpToPx(48), gameScreenHeightPx / 5);

        int rows;
        switch (XQContext.settings != null ? XQContext.settings.gameOptions.gameTileCount : GameOptions.TILE_COUNT_NORMAL)
        {
            case GameOptions.TILE_COUNT_EXTRA_LOWER: rows = 11; break;
            case GameOptions.TILE_COUNT_LOWER: rows = 9; break;
            case GameOptions.TILE_COUNT_BIGGER: rows = 6; break;
            case GameOptions.TILE_COUNT_HUGE: rows = 5; break;
            default: rows = 7;
        }
        // The rows split the map area under the info bar, at least 8 px each: (1080 - 216) / 7 =
        // 123 px normally, 864 / 9 = 96 with nine rows. Without settings the default seven rows
        // apply.
        tileSizePx = Math.max(8, (gameScreenHeightPx - infoBarHeight) / rows);
        // From a 123 px tile: characters 110, padding 12, separators 123 wide and 15 high.
        charSizePx = tileSizePx * 9 / 10;
        itemPaddingPx = tileSizePx / 10;
        sepItemWidthPx = tileSizePx;
        sepItemHeightPx = Math.max(2, tileSizePx / 8);

        cameraX = 0;
        cameraY = infoBarHeight;
        cameraWidth = gameScreenWidthPx;
        cameraHeight = gameScreenHeightPx - infoBarHeight;

        // Dialogs take 80% of each side, truncated: 1920 x 1080 gives 1536 x 864.
        gameDialogWidth = gameScreenWidthPx * 8 / 10;
        gameDialogHeight = gameScreenHeightPx * 8 / 10;
    }
}
