package com.cydanix.album.util;

/** TODO-DOC utility class (static members only) (e.g. com/cydanix/album/adapter/AlbumFileListAdapter2.java:85) */
public class Constants {
    public static int oneColumCount;
    public static int MulCoverNum;
}
