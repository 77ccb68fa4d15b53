package com.example.ijkviewbase;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Settings of the video player module: which player plays (playerType) and what the built-in player handles. */
public class Settings {
    private static final List<String> BUILT_IN = Arrays.asList("mp4", "m4v", "3gp", "3g2", "webm", "mkv", "ts");

    /** The player to use for the next playback (3 the built-in player, 2 the other one). */
    public static int playerType;

    /** Whether the file (by its extension) is in a container the built-in player plays. */
    public static boolean isCanPlayWithExoPlayer(String fileName) {
        if (fileName == null || !fileName.contains(".")) {
            return false;
        }
        return BUILT_IN.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }
}
