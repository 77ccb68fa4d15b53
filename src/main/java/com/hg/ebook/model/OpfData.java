package com.hg.ebook.model;

import java.util.List;

/** The package (OPF) data of an EPUB book: its title and the zip entry names of its chapters in reading order. */
public class OpfData {
    public final String title;
    public final List<String> chapterEntries;

    public OpfData(String title, List<String> chapterEntries) {
        this.title = title;
        this.chapterEntries = chapterEntries;
    }
}
