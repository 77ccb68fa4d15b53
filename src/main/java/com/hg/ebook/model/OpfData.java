package com.hg.ebook.model;

/** TODO-DOC class (e.g. ) */
public class OpfData {
}
