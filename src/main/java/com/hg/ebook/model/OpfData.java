package com.hg.ebook.model;

/** The package (OPF) data of an EPUB book: its chapters and metadata. */
public class OpfData {
}
