package com.hg.ebook.model;

/** A chapter of an EPUB book. */
public class EpubData {
}
