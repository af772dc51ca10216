package com.peldalix.app.ui;

import com.peldalix.app.util.HistoryUtil;

import java.util.Collections;

/**
 * 使用历史素材列表
 * 
 * @ClassName MaterialHistoryList
 * 
 */
public class MaterialHistoryList extends MaterialList {

	@Override
	public void setGridData() {
		gridData = HistoryUtil.getHistoryFiles(getActivity());
		// Reversed in place, so the grid shows the items in the opposite order from HistoryUtil's
		// list.
		Collections.reverse(gridData);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so that items used in a maker show up when the user returns.
		// The adapter reads the gridData field, so notifying refreshes the cells.
		setGridData();
		adapter.notifyDataSetChanged();
		showGridOrNoData();
	}
	
}
