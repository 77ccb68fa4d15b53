/*
 * Backs the favorites list with FavoriteItem rows and a selection set owned by this adapter, which
 * holds the items themselves rather than their IDs. Select-all and clear calls change that set,
 * signal the handler with 1 or 0, and repaint the checkboxes and backgrounds of the rows on
 * screen. A data refresh through notifyDataSetChanged drops any selection first.
 */
package dhq.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dhq.common.data.FavoriteItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

//我的收藏
public class Adapter_FilListBase3 extends ArrayAdapter<FavoriteItem> implements Serializable {

	private static final long serialVersionUID = 1L;
	private HashMap<Integer, View> lmap = null;
	LayoutInflater flater = null;
	protected AbsListView container = null;
	int selectedDrawableID = 0;//同list中选中时的背景色
	boolean isDetail = true;//detail模式还是thumbnail 模式
	List<FavoriteItem> m_Items;
	/**
	 * Selection for this adapter alone, created empty in the constructor.
	 */
	HashSet<FavoriteItem> listSelected;
	Handler selectmodeHandler;

	public Adapter_FilListBase3(Context context, int resource, List<FavoriteItem> listFile, Handler han) {
		super(context, resource, listFile);
		m_Items = listFile;
		listSelected = new HashSet<FavoriteItem>();
		if (lmap != null) {
			lmap.clear();
		}
		selectmodeHandler = han;

	}

	public List<FavoriteItem> getM_Items() {
		return m_Items;
	}

	@Override
	public int getCount() {
		if (m_Items != null) {
			return m_Items.size();
		}
		return 0;
	}

	@Override
	public FavoriteItem getItem(int position) {
		if (m_Items != null) {
			return m_Items.get(position);
		}
		return null;
	}

	public void setLMapNull() {
		if (lmap != null) {
			lmap.clear();
		}
	}

	// 获取 选择项目
	public FavoriteItem[] GetSelectedItems() {
		if (listSelected.size() == 0) {
			return null;
		} else {
			// Array order follows the hash set's iteration order, not the list's order.
			FavoriteItem[] items = listSelected.toArray(new FavoriteItem[0]);
			return items;
		}
	}

	public int GetSelectedCount() {
		return listSelected.size();
	}

	public void SelectAll() {
		if (m_Items == null || m_Items.size() == 0) {
			return;
		}
		listSelected.clear();
		for (int i = 0; i < m_Items.size(); i++) {
			listSelected.add(m_Items.get(i));
		}

		// 通知 selectmodeHandler 进入全选
		selectmodeHandler.sendEmptyMessage(1);
		// 更新listview
		SetSelectStatus(1);

	}

	public void DisSelectAll() {
		listSelected.clear();

		// 通知 selectmodeHandler 取消全选
		selectmodeHandler.sendEmptyMessage(0);

		// 更新listview
		SetSelectStatus(0);
	}

	// 这个方法 在垂直方向 点击title 取消选定 全部情况
	public void DisSelectAllBytitle() {
		listSelected.clear();
		selectmodeHandler.sendEmptyMessage(0);

		// 更新listview
		SetSelectStatus(0);
	}

	// 针对 list中固定项的 选择模式
	private void SetSelectStatus(int mode) {
		if (container == null) {
			return;
		}
		// Only attached child views are repainted, and each must contain a CheckBox tagged 'chk';
		// in mode 0 the background depends on isDetail.
		int cc = container.getChildCount();
		for (int i = 0; i < cc; i++) {
			View v = container.getChildAt(i);
			CheckBox ckb = (CheckBox) v.findViewWithTag("chk");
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
		// The position serves as the ID, so IDs shift when rows move.
		return position;
	}

	// ViewHolder静态类
	public static class ViewHolder {
		ImageView iv;// img content
		TextView tv;// folder\file name
		TextView si;// img size
		public TextView md;// img modifed date

		public TextView path;// img path

		IconTextView moreIcon;// 小角标

		RelativeLayout ckbItemOuter;// check
		IconTextView transIcon;
		CheckBox ckbItem;// check

	}

	@Override
	public void notifyDataSetChanged() {
		// A refresh clears any non-empty selection and sends 0 before redrawing, so checked rows
		// never survive a data change; with nothing selected the handler is not called.
		if (listSelected.size() > 0) {
			// 先清空选择 在 刷新列表
			listSelected.clear();
			selectmodeHandler.sendEmptyMessage(0);
		}
		super.notifyDataSetChanged();
	}

}
