/*
 * Callbacks a screen implements so album code can open the gallery, bind a folder's photos, update
 * header counts, switch between image and empty views, and show or cancel progress.
 */
package com.cydanix.album.intface;

import dhq.common.data.AlbumBean;

public interface FragmentInterface {
	
	/**
	 * The isWifi flag passes the caller's network state along with the chosen image.
	 */
	public void gotoGallery(AlbumBean aData,boolean isWifi);

	
	 /**
	  * 
	  * @param aToggle  是否大图显示
	  */
	public void refreshSelectedUI(boolean aToggle);
	
	public void restRadioGroup();
	
	public void resetOtherUI();
	
	/**
	 * 
	 * 显示文件夹的图片列表
	 * @param aFolderBeanId  文件夹id
	 * @param aIsRefresh  是否刷新
	 */
	public void bindPhotosData(String aFolderBeanId, boolean aIsRefresh,String currentFolderTempRealName);

	
	
	/**
	 * 
	 * @param aCurrentFolderTempRealName 当前图片的分组
	 * @param aNewNum 重新设置新图片的数量
	 */
	public void showAlbumHead(String aCurrentFolderTempRealName,int aNewNum);
	
	/**
	 * Same parameters as showAlbumHead, used for counts that come from the server side.
	 */
	public void showAlbumHead_server(String aCurrentFolderTempRealName,int aNewNum);
	/**
	 * 
	 * Loader加载数据 已完成
	 */
	public void bindLoadedData();
	
	public void showImagesFLYT();
	
	public void showNoImage();
	
	/**
	 * 
	 * 显示服务端增量图片的数量
	 */
	public void showAlbumHead_server2(int aFileNum,String currentFolderTempRealName,int currentFolderBeanId,int aTotalPage);


	/**
	 * showProgress takes a message, displayFetchProgress takes a path being fetched, and
	 * cancelProgress takes nothing and ends the display.
	 */
	public void showProgress(String message);
	
	public void displayFetchProgress(String aPath);

	public void cancelProgress();

}
