package com.hg.ebook;

import androidx.fragment.app.Fragment;

/** TODO-DOC utility class (static members only) (e.g. com/hg/ebook/ReadingActivity.java:100) */
public class ReadingFragment {
    public static Fragment newInstance(String s, String s2) { /* STUB */ return null; }
}
