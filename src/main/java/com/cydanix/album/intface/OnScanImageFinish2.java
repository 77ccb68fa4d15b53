/*
 * Callback that receives an AlbumViewData2 once an image scan finishes.
 */
package com.cydanix.album.intface;

import com.cydanix.album.entity.AlbumViewData2;

public interface OnScanImageFinish2 {
    void onFinish(AlbumViewData2 data);
}
