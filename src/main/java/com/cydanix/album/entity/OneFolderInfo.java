/*
 * Serializable description of one album folder: its path, its name, a file count and a list of
 * cover AlbumBeans. The cover list starts empty and can be replaced whole or grown one bean at a
 * time.
 */
package com.cydanix.album.entity;

import dhq.common.data.AlbumBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OneFolderInfo implements Serializable{


	private int fileNums = 0;
	private String FolderRealPath;
	private String FolderRealName;
	/**
	 * Shared by both setMulCover overloads; the single-bean one appends to whatever list is stored
	 * here.
	 */
	private List<AlbumBean> mulCover = new ArrayList<AlbumBean>();

	
	
		public int getFileNums() {
		return fileNums;
	}



	public void setFileNums(int fileNums) {
		this.fileNums = fileNums;
	}



		
		/**
		 * 文件夹的真实路径名
		 *
		 */
		public String getFolderRealPath() {
		return FolderRealPath;
	}
	
	

	public void setFolderRealPath(String folderRealPath) {
		FolderRealPath = folderRealPath;
	}



	/**
	 * 文件夹真实名称
	 *
	 */
	public String getFolderRealName() {
		return FolderRealName;
	}
	
	

	public void setFolderRealName(String folderRealName) {
		FolderRealName = folderRealName;
	}


		/**
		 * return 缩略图列表集合
		 *
		 */
		public List<AlbumBean> getMulCover() {
		return mulCover;
	}
	public void setMulCover(List<AlbumBean> mulCover) {
		this.mulCover = mulCover;
	}
	
	/**
	 * Appends instead of replacing, and throws NullPointerException if the list was set to null.
	 */
	public void setMulCover(AlbumBean cover) {
		this.mulCover.add(cover);
	}


}
