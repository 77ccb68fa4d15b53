/*
 * Maps a list item to a drawable resource id. Folders (ObjType 0) get a folder icon, or a
 * share-folder icon when the path starts with two backslashes. Files are matched on their
 * lowercased extension against groups of file types, and anything unmatched gets the unknown icon.
 * The status overload picks a combined folder icon from the letters it finds, and otherwise falls
 * back to the small icon from the first overload.
 */
package dhq.common.util;

import java.util.Locale;

import dhq.common.data.ObjItem;
import dhq.common.ui.R;

/** Icons for list items. */
public class UIUtil {
    /** Drawable id of the item's icon by type and extension; mode 0 the small (list) set, otherwise the large one. */
    public static int GetObjIcon(ObjItem objItem, int mode) {
        // Only mode 0 selects the small set; every other value, negatives included, selects the
        // large one.
        boolean small = mode == 0;
        if (objItem.ObjType == 0) {
            // The Java literal is two backslash characters, so only UNC-style paths such as
            // \\host\share match here.
            if (objItem.ObjPath != null && objItem.ObjPath.startsWith("\\\\")) {
                return small ? R.drawable.share_sub_icon_small_folder : R.drawable.share_sub_icon_large_folder;
            }
            return small ? R.drawable.icon_small_folder : R.drawable.icon_large_folder;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language is. A null name
        // becomes "" and ends at the unknown icon.
        String name = objItem.ObjName == null ? "" : objItem.ObjName.toLowerCase(Locale.ROOT);
        // Only the text after the last dot counts, so "a.tar.gz" gives "gz". "notes." and "readme"
        // both give "" and so the unknown icon.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "apk": return small ? R.drawable.icon_small_apk : R.drawable.icon_large_apk;
            case "exe": return small ? R.drawable.icon_small_exe : R.drawable.icon_large_exe;
            case "gif": return small ? R.drawable.icon_small_gif : R.drawable.icon_large_gif;
            case "htm": case "html": return small ? R.drawable.icon_small_html : R.drawable.icon_large_html;
            case "jpg": case "jpeg": return small ? R.drawable.icon_small_jpeg : R.drawable.icon_large_jpeg;
            case "png": return small ? R.drawable.icon_small_png : R.drawable.icon_large_image;
            case "bmp": case "webp": case "heic": case "heif": case "tif": case "tiff": case "psd":
                return small ? R.drawable.icon_small_image : R.drawable.icon_large_image;
            case "mp3": return small ? R.drawable.icon_small_mp3 : R.drawable.icon_large_mp3;
            case "wav": case "wma": case "aac": case "m4a": case "ogg": case "flac": case "amr": case "mid":
                return small ? R.drawable.icon_small_music : R.drawable.icon_large_music;
            case "mp4": case "avi": case "mov": case "mkv": case "3gp": case "wmv": case "flv": case "m4v": case "mpg":
            case "mpeg": case "rmvb": case "ts": case "webm":
                return small ? R.drawable.icon_small_video : R.drawable.icon_large_video;
            case "pdf": return small ? R.drawable.icon_small_pdf : R.drawable.icon_large_pdf;
            case "ppt": case "pptx": case "pps": case "odp": return small ? R.drawable.icon_small_ppt : R.drawable.icon_large_ppt;
            case "doc": case "docx": case "rtf": case "odt": return small ? R.drawable.icon_small_word : R.drawable.icon_large_word;
            case "xls": case "xlsx": case "csv": case "ods": return small ? R.drawable.icon_small_xls : R.drawable.icon_large_xls;
            case "swf": return small ? R.drawable.icon_small_swf : R.drawable.icon_large_swf;
            case "txt": case "log": case "ini": case "xml": case "json": case "md":
                return small ? R.drawable.icon_small_txt : R.drawable.icon_large_txt;
            case "zip": case "rar": case "7z": case "gz": case "tar": case "bz2":
                return small ? R.drawable.icon_small_zip : R.drawable.icon_large_zip;
            default: return small ? R.drawable.icon_small_unknown : R.drawable.icon_large_unknown;
        }
    }

    /** Drawable id of a folder's icon for its status letters (shared "s", published "p", drop box "d"). */
    public static int GetObjIcon(ObjItem objItem, String status) {
        // status must not be null. The letters may appear anywhere and in any order, so "ps" and
        // "sp" both give icon_ps_folder.
        boolean s = status.contains("s"), p = status.contains("p"), d = status.contains("d");
        // The checks run from three letters down to one, so a fuller match is never taken by a
        // smaller branch.
        if (s && p && d) return R.drawable.icon_psd_folder;
        if (p && s) return R.drawable.icon_ps_folder;
        if (p && d) return R.drawable.icon_pd_folder;
        if (s && d) return R.drawable.icon_sd_folder;
        if (s) return R.drawable.share_icon_small_folder;
        if (p) return R.drawable.icon_large_publish;
        if (d) return R.drawable.icon_large_dropbox;
        // With no recognised letter, the result is the small icon for the item's type.
        return GetObjIcon(objItem, 0);
    }
}
