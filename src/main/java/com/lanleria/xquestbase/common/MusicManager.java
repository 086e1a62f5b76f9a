/*
 * Keeps one static MediaPlayer plus two pieces of shared state: the track number it holds (-1 for
 * none) and a paused flag. start reuses the player when it already holds the requested track,
 * otherwise releases it and creates a new one. pause and resume flip the flag, and release resets
 * player, track and flag together. Every start and resume checks the music setting first.
 */
package com.lanleria.xquestbase.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The one background-music player that all screens share. Tracks 0-5 are the raw resources
 * music0 .. music5: 0 menus, 1 quest preparation, 2 and 3 levels, 4 boss, 5 end of quest.
 * Starting the track that is already playing leaves it playing, so music goes on across screens.
 */
public class MusicManager
{
    private static MediaPlayer player;
    private static int currentTrack = -1;
    private static boolean paused;

    public static void start(Context ctx, int track)
    {
        start(ctx, track, true);
    }

    public static boolean start(Context ctx, int track, boolean loop)
    {
        if (XQContext.settings == null || !XQContext.settings.isMusicOn)
            return false;

        try
        {
            // The same track, paused or playing, is reused: start(ctx, 2) while track 2 plays
            // returns true at once, and after pause it continues from the paused spot. A finished
            // non-looping track is neither, so it is recreated from the beginning.
            if (player != null && currentTrack == track && (paused || player.isPlaying()))
            {
                if (paused)
                {
                    player.start();
                    paused = false;
                }
                return true;
            }

            release();
            // Track numbers map to resource names, e.g. 4 to raw resource music4; getIdentifier
            // gives 0 when no such resource exists.
            int resId = ctx.getResources().getIdentifier("music" + track, "raw", XQContext.packageName);
            if (resId == 0)
                return false;
            // create returns null if the resource can't be prepared; release has already left no
            // player and track -1.
            player = MediaPlayer.create(ctx, resId);
            if (player == null)
                return false;
            player.setLooping(loop);
            player.start();
            // Set only after a successful start, so a failed attempt never matches the reuse test.
            currentTrack = track;
            return true;
        }
        catch (Exception ex)
        {
            Log.e("MUSIC", "Error starting music " + track, ex);
            release();
            return false;
        }
    }

    /**
     * Pauses the track if it is playing; resume or start with the same track go on from there.
     */
    public static void pause(boolean leavingApp)
    {
        try
        {
            // A stopped or missing player is not marked paused, so a later resume does nothing.
            if (player != null && player.isPlaying())
            {
                player.pause();
                paused = true;
            }
        }
        catch (Exception ex)
        {
            Log.e("MUSIC", "Error pausing music", ex);
        }
    }

    public static void resume(Context ctx)
    {
        if (!paused || player == null || XQContext.settings == null || !XQContext.settings.isMusicOn)
            return;
        try
        {
            player.start();
            paused = false;
        }
        catch (Exception ex)
        {
            Log.e("MUSIC", "Error resuming music", ex);
        }
    }

    public static void release()
    {
        if (player != null)
        {
            try
            {
                player.release();
            }
            catch (Exception ex)
            {
            }
        }
        player = null;
        currentTrack = -1;
        paused = false;
    }

    public static boolean isPlaying()
    {
        try
        {
            return player != null && player.isPlaying();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static boolean isPaused()
    {
        return paused;
    }
}
