package com.cydanix.fastscroll;

/** TODO-DOC class (e.g. com/cydanix/album/ui/fragment/OneAlbumFolderFragment2.java:72) */
public class FastScrollRecyclerView {
    public void setBubbleVisible(boolean b) { /* STUB */ }
}
