package com.cydanix.album.util;

/** Settings of the album views. */
public class Constants {
    /** Number of thumbnails per row. */
    public static int oneColumCount = 4;
    /** Number of covers shown for an album. */
    public static int MulCoverNum = 4;
}
