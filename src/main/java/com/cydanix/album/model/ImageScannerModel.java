/*
 * Contract for scanning images into AlbumViewData2. The start methods take a Context, a
 * LoaderManager and an OnScanImageFinish2, and hand their result to that callback instead of
 * returning it. The archive methods return an AlbumViewData2 directly.
 */
package com.cydanix.album.model;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import com.cydanix.album.entity.AlbumViewData2;
import com.cydanix.album.entity.SimpleFile;
import com.cydanix.album.intface.OnScanImageFinish2;

import java.util.HashMap;
import java.util.List;

public interface ImageScannerModel {
    void startScanImage2(Context context, LoaderManager loaderManager,OnScanImageFinish2 onScanImageFinish);
    void startScanImage3(Context context, LoaderManager loaderManager,OnScanImageFinish2 onScanImageFinish);

    AlbumViewData2 archiveAlbumInfo2(Context aContext);

    void startScanImage4(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish);

    void startScanImage5(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish);
    void startScanImage6(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish);
    /**
     * Like the start methods, but also takes a location string naming what to scan.
     */
    void archiveWithFolder(Context context, LoaderManager loaderManager, OnScanImageFinish2 onScanImageFinish, String location);

    /**
     * Builds the result from a caller-supplied map whose values are lists of SimpleFile.
     */
    AlbumViewData2  archiveAlbumInfo3(Context aContext,HashMap<String, List<SimpleFile>> mGruopMap);
    AlbumViewData2  archiveAlbumInfo4(Context aContext);
}
