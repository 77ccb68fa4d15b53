package com.example.ijkviewbase;

/** Settings of the video player module: which player plays (playerType) and what the built-in player handles. */
public class Settings {
    /** The player to use for the next playback (e.g. 2 or 3). */
    public static int playerType;

    /** Whether the file (by name/extension) can be played by the built-in ExoPlayer-based player. */
    public static boolean isCanPlayWithExoPlayer(String fileName) { /* STUB */ return false; }
}
