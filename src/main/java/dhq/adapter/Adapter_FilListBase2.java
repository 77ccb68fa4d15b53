/*
 * Backs a file list view with ObjItem rows and keeps which rows are checked in the static
 * BasePagerAdapter.listSelected set of object IDs, so every adapter using that set shares one
 * selection. Select-all and clear calls rewrite that set, send message 1 or 0 to the handler given
 * at construction, then repaint the check state of the rows now on screen. displayThumbnail picks
 * a thumbnail kind from the item's type and name. getSpecialTypeThumnail then builds a server
 * request URL for remote items or a file URI for local ones, and Universal Image Loader shows the
 * result, falling back to icons when loading fails.
 */
package dhq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhq.base.AppCoreBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.ObjItem;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.ApplicationBase;
import dhq.common.util.BitmapUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.UIUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Adapter_FilListBase2 extends ArrayAdapter<ObjItem> implements Serializable {

	private static final long serialVersionUID = 1L;
	public LayoutInflater flatter = null;
	/**
	 * List view whose visible children SetSelectStatus repaints; it stays null here, and while it
	 * is null that repaint does nothing.
	 */
	protected AbsListView container = null;
	/**
	 * Drawable ID put on row backgrounds on select-all; 0 removes the background.
	 */
	int selectedDrawableID = 0;//同list中选中时的背景色
	boolean isDetail = true;//detail模式还是thumbnail 模式

	/**
	 * The same list reference handed to the ArrayAdapter superclass, so both see the same
	 * contents.
	 */
	List<ObjItem> m_Items;
	/**
	 * Gets what=1 after select-all and what=0 after clearing; it must be non-null before those
	 * calls.
	 */
	Handler selectmodeHandler;

	/**
	 * Remote loads: disk cache on, memory cache off, RGB_565 bitmaps, and the 'imgloading'
	 * placeholder while loading.
	 */
	private final DisplayImageOptions options_server;
	/**
	 * Local files and drawable icons: the same settings as the server options but with no disk
	 * cache.
	 */
	private final DisplayImageOptions options_local;

	public List<ObjItem> getM_Items() {
		return m_Items;
	}

	Adapter_FilListBase2(Context context, int resource, List<ObjItem> listFile, Handler han) {
		super(context, resource, listFile);
		m_Items = listFile;

		// 这里 设置一个 静态Hashset--listSelect 用来存放 选择 项 也就是说这个 是每个页面都会用的
		if (BasePagerAdapter.listSelected == null) {
			// Created only when absent, so the first adapter starts the shared selection and later
			// adapters reuse it without clearing it.
			BasePagerAdapter.listSelected = new HashSet<>();

		}

		selectmodeHandler = han;

		// 网络异步加载图片
		options_server = new DisplayImageOptions.Builder()
				.showImageOnLoading(LocalResource.getInstance().GetDrawableID("imgloading"))
				// 预留显示图片
				.cacheInMemory(false) // 默认为false，设置内存缓存
				.cacheOnDisk(true) // 设置SDCard缓存
				.considerExifParams(true) // 针对JPEG
				.bitmapConfig(Bitmap.Config.RGB_565) // 可以比ARGB_8888 节省一半的内存
				.resetViewBeforeLoading(false)
				.build();

		// 本地图片加载
		options_local = new DisplayImageOptions.Builder()
				.showImageOnLoading(LocalResource.getInstance().GetDrawableID("imgloading"))
				// 预留显示图片
				.cacheInMemory(false) // 默认为false，设置内存缓存
				.cacheOnDisk(false) // 设置SDCard缓存
				.considerExifParams(true) // 针对JPEG
				.bitmapConfig(Bitmap.Config.RGB_565) // 可以比ARGB_8888 节省一半的内存
				.resetViewBeforeLoading(false)
				.build();
	}

	@Override
	public int getCount() {
		if (m_Items != null) {
			return m_Items.size();
		}
		return 0;
	}

	@Override
	public ObjItem getItem(int position) {
		if (m_Items != null) {
			// Throws for a position outside the list; getCount gives the bound.
			return m_Items.get(position);
		}
		return null;
	}

	// 获取 选择项目
	public ObjItem[] GetSelectedItems() {
		// Returns null, not an empty array, when nothing is selected or when none of the selected
		// IDs belongs to this list.
		if (BasePagerAdapter.listSelected.size() == 0) {
			return null;
		} else {
			List<ObjItem> listItemsChecked = new ArrayList<ObjItem>();

			// Maps each ID to its item so every selected ID takes a single lookup; if two items
			// share an ID, the later one wins.
			HashMap<Long, ObjItem> hm = new HashMap<Long, ObjItem>();
			for (ObjItem fi : m_Items) {
				hm.put(fi.ObjID, fi);
			}
			// The result follows the set's iteration order, not list order, and IDs selected in
			// other lists are skipped.
			for (Long selected : BasePagerAdapter.listSelected) {
				if (hm.containsKey(selected)) { // 即是这个文件 也就是在当前的list中
					listItemsChecked.add(hm.get(selected));
				}
			}
			if (listItemsChecked.size() == 0) {
				return null;
			}
			return listItemsChecked.toArray(new ObjItem[listItemsChecked.size()]);
		}
	}

	public int GetSelectedCount() {
		// Counts every ID in the shared set, including IDs from other lists, so it can be larger
		// than what GetSelectedItems returns.
		return BasePagerAdapter.listSelected.size();
	}

	public void SelectAll() {
		if (m_Items == null || m_Items.size() == 0) {
			return;
		}
		// Clearing first drops IDs selected elsewhere, so afterwards the set holds exactly this
		// list's IDs.
		BasePagerAdapter.listSelected.clear();
		for (int i = 0; i < m_Items.size(); i++) {
			BasePagerAdapter.listSelected.add(m_Items.get(i).ObjID);
		}

		// 通知 selectmodeHandler 进入全选
		selectmodeHandler.sendEmptyMessage(1);
		// 更新listview
		SetSelectStatus(1);
	}

	public void DisSelectAll() {
		BasePagerAdapter.listSelected.clear();

		// 通知 selectmodeHandler 取消全选
		selectmodeHandler.sendEmptyMessage(0);

		// 更新listview
		SetSelectStatus(0);
	}

	// 这个方法 在垂直方向 点击title 取消选定 全部情况
	public void DisSelectAllBytitle() {
		BasePagerAdapter.listSelected.clear();
		selectmodeHandler.sendEmptyMessage(0);

		// 更新listview
		SetSelectStatus(0);
	}

	// 针对 list中固定项的 选择模式
	private void SetSelectStatus(int mode) {
		if (container == null) {
			return;
		}
		// Only child views currently attached are repainted, and each one must contain a CheckBox
		// tagged 'chk'.
		int cc = container.getChildCount();
		for (int i = 0; i < cc; i++) {
			View v = container.getChildAt(i);
			CheckBox ckb = (CheckBox) v.findViewWithTag("chk");
			// Mode 0 unchecks: detail rows lose their background and thumbnail rows get the
			// 'bolder_zhijiao' drawable; any other mode checks the box and applies
			// selectedDrawableID.
			if (mode == 0) // 选择模式 改选点
			{
				if (isDetail) {
					v.setBackgroundResource(0);
				} else {
					v.setBackgroundResource(LocalResource.getInstance().GetDrawableID("bolder_zhijiao"));
				}
				ckb.setChecked(false);
			} else {
				v.setBackgroundResource(selectedDrawableID);
				ckb.setChecked(true);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so an ID changes when rows move.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// ViewHolder静态类
	public static class ViewHolder {

		// Thumbnail setting
		ImageView iv;// img content
		TextView tv;// folder\file name
		TextView si;// img size
		public TextView md;// img modifed date

		public TextView path;// img path
		ImageView iv_like;
		ImageView iv_lock;
		ImageView iv_cached;

		IconTextView moreIcon;// 小角标

		RelativeLayout ckbItemOuter;// check
		IconTextView transIcon;
		CheckBox ckbItem;// check

	}

	/**
	 * Kind of thumbnail to request; its name is also appended as the last URL parameter, which
	 * gives each kind its own cache key.
	 */
	protected enum Filetype {
		office,
		image,
		video,
        pdf,
		psd,
		heic
	}

	// 文件的缩略图显示
	void displayThumbnail(final ObjItem objItem, final ViewHolder holder, final String showType) {
		// Status letters s, p and d are collected only for non-local items, from the three
		// AppCoreBase maps keyed by the ID as a string. For example, a remote folder found in the
		// share and publish maps yields 'sp'; an ID of 0 never adds 's'.
		String strStatus = "";//进入文件共享状态
		if (objItem.DataSource != DataSourceType.LocalStorage) {
			//设置是否加入文件共享的public和share状态
			if (AppCoreBase.shareList.containsKey(String.valueOf(objItem.ObjID)) && objItem.ObjID != 0) { //分享的文件中存在最新共享的文件
				strStatus += "s";
			}
			if (AppCoreBase.publishList.containsKey(String.valueOf(objItem.ObjID))) { //分享的文件中存在最新共享的文件
				strStatus += "p";
			}
			if (AppCoreBase.dropboxList.containsKey(String.valueOf(objItem.ObjID))) { //分享的文件中存在最新共享的文件
				strStatus += "d";
			}
		}
		// ObjType: 1 文件, 0 文件夹
		//File type is office
		if (objItem.ObjType == 1 && objItem.ObjName.contains(".")
				&& FMSettings.ifSuppportGetPreviewAndThumb_office(objItem.ObjName.substring(objItem.ObjName.lastIndexOf(".")), objItem.ObjSize)) {
			// 目前只支持office 从mpo来的缩略图
			getSpecialTypeThumnail(objItem, Filetype.office, holder, showType);
		} else if (objItem.ObjType == 1
			&& StringUtil.IsImage(objItem.ObjName)) {
			// HEIC images are tested inside the image branch, so they get their own kind instead
			// of image; only files with ObjType 1 reach these branches.
			if (StringUtil.IsHeic(objItem.ObjName)) {
				getSpecialTypeThumnail(objItem, Filetype.heic, holder, showType);
			} else {
				getSpecialTypeThumnail(objItem, Filetype.image, holder, showType);
			}
		} else if (objItem.ObjType == 1
			&& StringUtil.IsMovie(objItem.ObjName)) {
			getSpecialTypeThumnail(objItem, Filetype.video, holder, showType);
		} else if (objItem.ObjType == 1
				&& StringUtil.IsPdf(objItem.ObjName)) {
			getSpecialTypeThumnail(objItem, Filetype.pdf, holder, showType);
		} else if (objItem.ObjType == 1
				&& StringUtil.IsPSD(objItem.ObjName)) {
			getSpecialTypeThumnail(objItem, Filetype.psd, holder, showType);
		} else {
			// Folders and files that match none of the kinds above end up here and show a drawable
			// icon.
			try {
				String iconUri;
				//文件共享状态，企业共享状态，公开共享状态
				if (strStatus.equalsIgnoreCase("") || objItem.ObjType != 0 || objItem.ObjPath.startsWith("\\\\")) {
					// Icon variant 0 is used unless the item is a folder with status letters and a
					// path not starting with two backslashes; in that case the letters choose the
					// icon.
					iconUri = "drawable://" + UIUtil.GetObjIcon(objItem, 0);
				} else {
					iconUri = "drawable://" + UIUtil.GetObjIcon(objItem, strStatus);
				}
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(iconUri + "", holder.iv, options_local);

			} catch (Exception ex) {
				// On any failure the view keeps what it showed, and the code only requests a
				// garbage collection.
				System.gc();
			}
		}
	}

	// 获得 选定type缩略图
	private void getSpecialTypeThumnail(final ObjItem objItem, Filetype type, final ViewHolder holder, final String showType) {
		String imgUrl = "";//这个是 string代表图片地址的变量 可能是本机地址 可能是网络图片 URL 地址
		if (objItem.DataSource != DataSourceType.LocalStorage) {
			String apiName = "";
			// Plain images use the download API resource key; every other kind uses the multimedia
			// thumbnail key.
			if (type == Filetype.image) {
				apiName = LocalResource.getInstance().GetString("API_Download");
			} else {
				apiName = LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
			}

			String s = ApplicationBase.getInstance().GetUrlBase() + apiName;
			// An ID of 0 means the item is addressed by its UTF-8 encoded path instead of its ID;
			// if encoding fails, no query is added here.
			if (objItem.ObjID == 0) {
				try {
					s += "?filepath=" + URLEncoder.encode(objItem.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				s += "?fileID=" + objItem.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
			}
			if (objItem.ShareID > 0) {
				s += "&share=true&shareID=" + objItem.ShareID;
			}
			// For a remote image with ObjID 42, size 1000 and showType 'small', the query becomes
			// ?fileID=42&forcedDownload=true&outputErrorInHeader=true&size=th&startByte=0&numBytes=1000&fileSize=th&compress=false&image;
			// any other showType requests pv instead of th.
			if (type == Filetype.image) {
				if (showType.equalsIgnoreCase("small")) {
					s += "&size=th";
					s += "&startByte=0&numBytes=" + objItem.ObjSize + "&fileSize=th&compress=false";
				} else {
					s += "&size=pv";
					s += "&startByte=0&numBytes=" + objItem.ObjSize + "&fileSize=pv&compress=false";
				}
			} else {
				// Non-image kinds request 320x240 when showType is 'small' and 640x480 otherwise.
				if (showType.equalsIgnoreCase("small")) {
					s += "&width=320";
					s += "&height=240&loaddefault=false&size=th";
				} else {
					s += "&width=640";
					s += "&height=480&loaddefault=false&size=pv";
				}
			}
			s += "&" + type.name(); //加了一个type，区分不同类型的缓存
			imgUrl = s;
		} else {
			imgUrl = "file://" + objItem.ObjPath;
		}

		imgUrl = imgUrl + "";
		//存放图片的缓存Key
		holder.iv.setTag(imgUrl);

		DisplayImageOptions imageOptions = null;
		// Only URLs that begin with http use the disk-cached server options; file URIs use the
		// local options.
		if (imgUrl.startsWith("http")) {
			//网络，未加载
			imageOptions = options_server;
		} else {
			imageOptions = options_local;
		}

		ImageLoader.getInstance().displayImage(imgUrl, holder.iv, imageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only network images get a drop shadow, and the shadowed copy replaces the loaded
				// bitmap before the base listener runs.
				if (imageUri != null && imageUri.startsWith("http")) {
					//只给网络图片添加阴影
					Bitmap bmp = BitmapUtil.drawLayoutDropShadow(loadedImage);
					//添加阴影
					//（view filldrawable无效，用这种方法，但是background有效）
					((ImageView) view).setImageBitmap(bmp);
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// When the URI passes the movie check, the code first tries a mini-kind (1) video
				// thumbnail from the item's path, then the 'icon_<showType>_video' drawable, such
				// as icon_small_video; any other failure falls back to the item's generic icon.
				if (StringUtil.IsMovie(imageUri)) {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(objItem.ObjPath, 1);
					if (bitmap != null) {
						((ImageView) view).setImageBitmap(bitmap);
					} else {
						String iconUri = "drawable://" + LocalResource.getInstance().GetDrawableID("icon_" + showType + "_video");
						ImageLoader.getInstance().displayImage(iconUri, holder.iv, options_local);
					}
				} else {
					String iconUri = "drawable://" + UIUtil.GetObjIcon(objItem, 0);
					ImageLoader.getInstance().displayImage(iconUri + "", holder.iv, options_local);
				}
			}

			@Override
			public void onLoadingStarted(String imageUri,
										 View view) {
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingCancelled(String imageUri,
										   View view) {
				super.onLoadingCancelled(imageUri, view);
			}
		});

	}

	public void GenerateThumbnail() {

	}

}
