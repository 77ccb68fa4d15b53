package com.cydanix.fastscroll;

/** TODO-DOC class (e.g. ) */
public class FastScroller {

    /** TODO-DOC interface (implemented by AlbumFileListAdapter2, AlbumFileListAdapter2_server) (e.g. by AlbumFileListAdapter2) */
    public interface SectionIndexer {
        CharSequence getSectionText(int i);
    }
}
