/*
 * Shows image materials in a grid, or a no-data text when there are none, and opens a maker
 * activity with the tapped item's file name. The list source, the bitmap loader and the maker
 * class are overridable hooks: by default they read bundled assets and open InnerMaterialMaker,
 * while MaterialHistoryList replaces the list source. The adapter reads the gridData field on
 * every call, so a subclass can reassign the field and notify the adapter to refresh.
 */
package com.peldalix.app.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalix.app.Constants;
import com.peldalix.app.R;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.IOUtil;

import java.util.List;

/**
 * 素材列表
 * 
 * @ClassName MaterialList
 * 
 */
public class MaterialList extends Fragment {

	protected List<String> gridData;

	protected MaterialAdapter adapter;

	private GridView gridMaterial;

	private TextView tvNoData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.material_list, container, false);
		gridMaterial = (GridView) view.findViewById(R.id.grid_material);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The data must be loaded before the adapter is attached, because getCount reads gridData
		// directly.
		setGridData();
		adapter = new MaterialAdapter();
		gridMaterial.setAdapter(adapter);
		showGridOrNoData();
		gridMaterial.setOnItemClickListener(new OnMaterialItemClickListener());
	}

	/**
	 * Shows the grid, or the no-data text while gridData is empty; called again when it reloads.
	 */
	protected void showGridOrNoData() {
		// A null list is treated like an empty one: the grid is hidden and the no-data text is
		// shown.
		if (gridData == null || gridData.size() == 0) {
			gridMaterial.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		} else {
			gridMaterial.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置GridView里面的数据<br/>
	 * 这里的目的是为了让子类能以{@link HistoryUtil}去获取历史素材列表
	 */
	public void setGridData() {
		gridData = FileUtil.getMaterials(getActivity().getAssets());
	}

	/**
	 * 通过素材列表中每一项的文件名获得对应的Bitmap<br/>
	 * 这里的目的是为了让子类能以{@link HistoryUtil}去获取历史素材列表中的Bitmap
	 * 
	 * @param fileName
	 * @return 素材列表中每一项的Bitmap
	 */
	public Bitmap getBitmapByFileName(String fileName) {
		// Each call decodes the bitmap again. getView calls this for every cell it binds.
		return FileUtil.getMaterialByName(getActivity().getAssets(), fileName);
	}

	/**
	 * 返回MaterialMaker或其子类，注意这里<b>返回的是Class，不是实例</b><br/>
	 * 这里的目的是为了让子类能以其他的MaterialMaker去进行再制作
	 * 
	 * @return MaterialMaker或其子类的Class
	 */
	public Class<? extends MaterialMaker> getMakerClass() {
		return InnerMaterialMaker.class;
	}

	/**
	 * 素材列表Item点击事件
	 * 
	 * @ClassName OnMaterialItemClickListener
	 * 
	 */
	private class OnMaterialItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the file name is passed, under Constants.FILE_NAME, so the maker class must
			// load the image itself.
			String file = gridData.get(position);
			Intent intent = new Intent(getActivity(), getMakerClass());
			intent.putExtra(Constants.FILE_NAME, file);
			startActivity(intent);
		}
	}

	protected class MaterialAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MaterialAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			// The count is read live from the field, so a reassigned gridData becomes visible
			// after notifyDataSetChanged.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New cells get a holder stored in the view's tag, and recycled cells reuse it, which
			// avoids a repeated view lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.material_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_material);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String file = gridData.get(position);
			Bitmap bm = getBitmapByFileName(file);
			// The new bitmap is set before the old one is recycled, so the ImageView never draws a
			// recycled bitmap. The holder owns the last bitmap it displayed.
			holder.image.setImageBitmap(bm);
			IOUtil.recycle(holder.bmImage);
			holder.bmImage = bm;

			return convertView;
		}

		private class ViewHolder {
			ImageView image;
			Bitmap bmImage;
		}
	}
}
