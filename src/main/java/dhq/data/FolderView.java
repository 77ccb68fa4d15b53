/*
 * Two display modes for a folder listing: detail rows or thumbnails.
 */
package dhq.data;

public enum FolderView {
    Detail,
    Thumbnail
}
