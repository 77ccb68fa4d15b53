/*
 * Checks the folder-listing cache and the photo-album cache against the on-device database. The
 * item helper builds each ObjItem row, which is inserted under a parent ID or with null extras and
 * then read back by path, by object ID, by layer or as album covers. The first test reuses one
 * cache object while SystemSettingsTest.logOn switches the current customer, so the same rows are
 * queried under customers 3 and 4.
 */
package dhq.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import dhq.common.util.ApplicationBase;

@RunWith(RobolectricTestRunner.class)
public class ObjItemDBCacheTest {
    /**
     * The name is the text after the last backslash: for "\\Docs\\a.txt" lastIndexOf returns 5, so
     * the name is "a.txt"; a path with no backslash gives -1 + 1 = 0 and keeps the whole path.
     * Every item gets ModifyTime 1000 ms unless a test changes it.
     */
    private static ObjItem item(String path, int type, long size) {
        ObjItem o = new ObjItem();
        o.ObjPath = path;
        o.ObjName = path.substring(path.lastIndexOf('\\') + 1);
        o.ObjType = type;
        o.ObjSize = size;
        o.ModifyTime = new Date(1000);
        return o;
    }

    @Test
    public void aFolderListingIsStoredAndReadBackPerCustomer() {
        SystemSettingsTest.logOn(3);
        ObjItemDBCache cache = new ObjItemDBCache(ApplicationBase.getInstance());
        ObjItem docs = item("\\Docs", 0, 0);
        docs.ObjID = 11;
        // The folder row must exist before UpdateLastRefreshTime can store 5000 on it.
        cache.InsertItem(docs, 0);
        // the folder's own listing was fetched
        cache.UpdateLastRefreshTime(docs, 0, new Date(5000));
        // the root's listing stores the folder again, without a refresh time of its own
        docs.RefreshTime = null;
        // The listing is written inside a transaction; re-inserting docs with a null RefreshTime
        // must keep the stored 5000, as the read at 48 checks.
        cache.BeginTransaction();
        cache.InsertItem(docs, 0);
        // Parent 11 is docs.ObjID, which is how these children are found under "\\Docs".
        cache.InsertItem(item("\\Docs\\a.txt", 1, 3), 11);
        cache.InsertItem(item("\\Docs\\Sub", 0, 0), 11);
        cache.EndTransaction();
        cache.EndTransaction();

        ObjItem folder = cache.GetSingleItemByPath("\\Docs");
        assertEquals(5000, folder.RefreshTime.getTime());
        List<ObjItem> children = cache.GetCachedItems("\\Docs");
        // Two children, a.txt and Sub, with a.txt returned first.
        assertEquals(2, children.size());
        assertEquals("a.txt", children.get(0).ObjName);
        // item() never sets DataSource, so CloudStorage is filled in by the cache when it reads
        // the row.
        assertEquals(DataSourceType.CloudStorage, children.get(0).DataSource);

        // a save-back changes the cached size
        cache.UpdateSizeModifyTimeWithTiny("\\Docs\\a.txt", 9);
        // The size read back is 9, no longer 3.
        assertEquals(9, cache.GetSingleItemByPath("\\Docs\\a.txt").ObjSize);
        assertEquals(11, cache.GetSingleItemByObjID(11).ObjID);

        SystemSettingsTest.logOn(4);
        // Customer 4 gets null for the same path, so rows are kept per customer.
        assertNull(cache.GetSingleItemByPath("\\Docs"));
        SystemSettingsTest.logOn(3);

        // a fresh listing replaces the children, the folder's own row stays
        cache.DeleteCachedItem(11, 0, "\\Docs");
        assertTrue(cache.GetCachedItems("\\Docs").isEmpty());
        assertEquals(5000, cache.GetSingleItemByPath("\\Docs").RefreshTime.getTime());
        cache.Close();
    }

    @Test
    public void photoAlbumLayers() {
        ObjItemDBCache_photos photos = new ObjItemDBCache_photos(ApplicationBase.getInstance());
        String dev = "\\My Mobile Devices\\Phone";
        photos.InsertItem(item(dev, 0, 0), null, null);
        photos.InsertItem(item(dev + "\\DCIM", 0, 0), null, null);
        ObjItem older = item(dev + "\\DCIM\\a.jpg", 1, 5);
        ObjItem newer = item(dev + "\\DCIM\\b.jpg", 1, 6);
        newer.ModifyTime = new Date(2000);
        photos.InsertItem(older, null, null);
        photos.InsertItem(newer, null, null);
        photos.InsertItem(item(dev + "\\c.jpg", 1, 7), null, null);

        // Only the device folder "Phone" sits in the first layer under "\\My Mobile Devices".
        assertEquals(1, photos.GetCachedItemsInFirstLayer("\\My Mobile Devices").size());
        // Three files: a.jpg, b.jpg and c.jpg, with folders not counted.
        assertEquals(3, photos.getFilesNumsbyLayerPath("\\My Mobile Devices"));
        assertEquals(3, photos.GetCachedItemsInSecondLayer(dev).size());
        List<ObjItem> third = photos.GetCachedItemsInThirdLayer(dev + "\\DCIM");
        // b.jpg comes first: its ModifyTime of 2000 ms is later than a.jpg's 1000.
        assertEquals("b.jpg", third.get(0).ObjName);
        List<AlbumBean> covers = photos.getCoversByLayerPath_second(dev + "\\DCIM", 1);
        assertEquals(1, covers.size());
        // The DCIM cover reports 2, the two photos in that folder.
        assertEquals(2, covers.get(0).getTotalSize());
        assertEquals("DCIM", covers.get(0).getParentFolderName());
        assertEquals("All Photos", photos.getAllCovers_second(dev, 12).get(0).getParentFolderName());

        // The count under the device drops to 0, while the row for dev itself is still found by
        // path.
        photos.DeleteCachedItemsByParentPath(dev);
        assertEquals(0, photos.getFilesNumsbyLayerPath("\\My Mobile Devices"));
        assertEquals(dev, photos.GetSingleItemByPath(dev).ObjPath);
    }
}
