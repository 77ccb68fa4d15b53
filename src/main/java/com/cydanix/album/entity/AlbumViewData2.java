/*
 * Serializable holder for an album overview: a total count, a list of folder strings and a list of
 * AlbumBean covers, starting at zero and empty lists.
 */
package com.cydanix.album.entity;

import dhq.common.data.AlbumBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumViewData2 implements Serializable {
	private int allTotalSize = 0;

	private ArrayList<String> albumsFolderList = new ArrayList<String>();

	private List<AlbumBean> albumFolderCoverList = new ArrayList<AlbumBean>();

	/**
	 * 获取 记录总数
	 * 
	 * @return 记录总数
	 */
	public int getAllTotalSize() {
		return allTotalSize;
	}

	/**
	 * 设置 记录总数
	 * 
	 */
	public void setAllTotalSize(int aAllTotalSize) {
		this.allTotalSize = aAllTotalSize;
	}

	/**
	 * 获取 每个文件夹显示的缩略图
	 * 
	 * @return 每个文件夹显示的缩略图
	 */
	public List<AlbumBean> getAlbumFolderCoverList() {
		// Returns the stored list itself, not a copy, so a caller's changes alter this object.
		return albumFolderCoverList;
	}

	/**
	 * 设置 每个文件夹显示的缩略图
	 * 
	 * @param albumFolderCoverList
	 */
	public void setAlbumFolderCoverList(List<AlbumBean> albumFolderCoverList) {
		// Only replaces the reference; passing null makes the getter return null afterwards.
		this.albumFolderCoverList = albumFolderCoverList;
	}

	public ArrayList<String> getAlbumsFolderList() {
		return albumsFolderList;
	}

	/**
	 * Stores the given list reference as is, so later changes by the caller show here too.
	 */
	public void setAlbumsFolderList(ArrayList<String> albumsFolderList) {
		this.albumsFolderList = albumsFolderList;
	}

}
