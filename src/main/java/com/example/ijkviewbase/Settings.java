package com.example.ijkviewbase;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/FMActivityBase.java:356) */
public class Settings {
    public static int playerType;
    public static boolean isCanPlayWithExoPlayer(String s) { /* STUB */ return false; }
}
