package com.hg.ebook.model;

/** A chapter of an EPUB book: its text without markup. */
public class EpubData {
    public final String text;

    public EpubData(String text) {
        this.text = text;
    }
}
