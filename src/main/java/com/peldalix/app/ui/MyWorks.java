/*
 * A fragment that shows the saved works as an image grid, with item taps and a multi-select action
 * mode. updateGrid reloads the URIs from FileUtil.getMyWorks, swaps between the grid and the empty
 * message, and refreshes the adapter. While an action mode is active, checked positions index into
 * gridData; share and delete collect those URIs, and delete then reloads the grid and ends the
 * mode, which clears the choices.
 */
package com.peldalix.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalix.app.R;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.ShareUtil;
import com.peldalix.app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWorks extends Fragment implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {

	/**
	 * Holds positions that line up with the adapter and with the grid's checked positions, so it
	 * is reloaded only when no selection is pending.
	 */
	protected List<Uri> gridData = new ArrayList<Uri>();
	private GridView gvMyWorks;

	private TextView tvTip;

	private TextView tvNoData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_works, container, false);
		gvMyWorks = (GridView) view.findViewById(R.id.gv_my_works);
		tvTip = (TextView) view.findViewById(R.id.tv_work_tip);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gvMyWorks.setOnItemClickListener(this);
		gvMyWorks.setMultiChoiceModeListener(this);
		adapter = new WorksAdapter();
		gvMyWorks.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipping the reload while items are checked keeps checked positions pointing at the same
		// URIs.
		if (gvMyWorks.getCheckedItemCount() == 0) {
			updateGrid();
		}
	}

	public void updateGrid() {
		setGridData();
		// A null or empty result hides the grid and the tip and shows the no-data text.
		if (gridData != null && gridData.size() != 0) {
			gvMyWorks.setVisibility(View.VISIBLE);
			tvTip.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			gvMyWorks.setVisibility(View.GONE);
			tvTip.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	public void setGridData() {
		gridData = FileUtil.getMyWorks();
	}

	protected WorksAdapter adapter;

	/**
	 * Each cell shows one URI from gridData. The item id is simply its position.
	 */
	protected class WorksAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public WorksAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return gridData.size();
		}

		@Override
		public Object getItem(int position) {
			return gridData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows cache their ImageView in a ViewHolder, so recycled views skip
			// findViewById.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.work_item, null);
				holder.image = (ImageView) view.findViewById(R.id.iv_work);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Uri file = gridData.get(position);
			holder.image.setImageURI(file);
			// The row root is cast to Checkable, so the work_item layout's root must implement it.
			if (gvMyWorks.isItemChecked(position)) {
				((Checkable) view).setChecked(true);
			}
			return view;
		}

		private class ViewHolder {
			ImageView image;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Uri uri = gridData.get(position);
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*"));
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.setTitle("选择");
		mode.setSubtitle("X 1");
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		menu.add("分享").setIcon(android.R.drawable.ic_menu_share);
		menu.add("删除").setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Actions are told apart by their titles, not by ids. Checked URIs are gathered by
		// scanning every position; for example, positions 0 and 2 checked out of 3 gives two URIs.
		String title = item.getTitle().toString();
		SparseBooleanArray checkedPositions = gvMyWorks.getCheckedItemPositions();
		ArrayList<Uri> checkedUri = new ArrayList<Uri>();
		for (int i = 0; i < gridData.size(); i++) {
			if (checkedPositions.get(i)) {
				checkedUri.add(gridData.get(i));
			}
		}
		switch (title) {
		case "分享":
			ShareUtil.share(getActivity(), checkedUri);
			break;
		case "删除":
			String mess = "删除失败";
			try {
				Activity activity = getActivity();
				boolean deleted = true;
				// Each URI's path is deleted as a file. `&=` does not short-circuit, so every file
				// is tried and the success message needs all deletions to succeed. A media-scan
				// broadcast per URI tells the media store the file changed.
				for (Uri uri : checkedUri) {
					File file = new File(uri.getPath());
					deleted &= file.delete();
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				}
				if (deleted) {
					mess = "删除成功";
				}
			} catch (Exception e) {
			}
			ToastUtil.showShort(getActivity(), mess);
			updateGrid();
			mode.finish();
			break;
		default:
			break;

		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ending the mode clears the checks, so onResume can reload the grid again.
		gvMyWorks.clearChoices();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		int selectCount = gvMyWorks.getCheckedItemCount();
		// Shows the current selection count, for example "X 3".
		mode.setSubtitle("X " + selectCount);
	}

}
