package com.hg.ebook;

import androidx.fragment.app.Fragment;

/** The page view of the e-book reader for one book file. */
public class ReadingFragment extends Fragment {
    /** A reader fragment for the book at filePath with the title. */
    public static Fragment newInstance(String filePath, String bookTitle) { /* STUB */ return null; }
}
