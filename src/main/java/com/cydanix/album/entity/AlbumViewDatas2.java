/*
 * Serializable holder pairing a photo/video count, starting at 0, with a list of AlbumBean
 * entries. The getter hands out the live list, so callers that add to it change this object, and
 * each setter replaces its value outright.
 */
package com.cydanix.album.entity;

import dhq.common.data.AlbumBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每个根相册文件夹的相册信息
 */
public class AlbumViewDatas2 implements Serializable {
    //总的相片/视频数
    private int allTotalSize = 0;
    /**
     * Starts as an empty mutable list rather than null. Serializing this object also serializes
     * every AlbumBean in the list.
     */
    private List<AlbumBean> albumFolderCoverList = new ArrayList<>();

    public int getAllTotalSize() {
        return allTotalSize;
    }
    public void setAllTotalSize(int allTotalSize) {
        this.allTotalSize = allTotalSize;
    }
    public List<AlbumBean> getAlbumFolderCoverList() {
        return albumFolderCoverList;
    }
    public void setAlbumFolderCoverList(List<AlbumBean> albumFolderCoverList) {
        this.albumFolderCoverList = albumFolderCoverList;
    }

}
