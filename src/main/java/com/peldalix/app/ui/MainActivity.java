/*
 * Hosts the app's main screen: a navigation drawer whose list swaps four material fragments in one
 * content frame, plus an action-bar button whose effect depends on which fragment is shown.
 * Fragments are created lazily on first pick, kept in an array, and switched by hiding and showing
 * them, so each keeps its state. The action button opens a maker activity directly, or offers
 * camera or gallery and forwards the resulting image Uri to SiTuMaterialMaker from
 * onActivityResult. The camera target Uri is shared between camera(), the saved instance state and
 * onActivityResult. The drawer open flag, set by the drawer listener, drives both the home button
 * and the animated menu icon.
 */
package com.peldalix.app.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.ToastUtil;

import java.io.File;

public class MainActivity extends BaseActivity {

	/**
	 * 调用相机拍照
	 */
	protected static final int CAMERA_CODE = 0;

	/**
	 * 调用手机相册图片
	 */
	protected static final int ALBUMS_CODE = 1;

	/**
	 * 照相临时缓存文件
	 */
	protected final String CAMERA_FILE = "camera.jpg";

	/**
	 * 照相临时缓存文件的Uri
	 */
	protected Uri cameraCacheUri;

	/**
	 * 展示的四个主要界面
	 */
	private Fragment[] fragments = new Fragment[5];

	/**
	 * ActionBar上的菜单
	 */
	Menu mMenu;

	/**
	 * 当前正在展示的Fragment的位置
	 */
	private int shownPosition;

	/**
	 * 左侧菜单列表
	 */
	private ListView lvLeftMenu;

	/**
	 * 主界面控件
	 */
	private DrawerLayout drawerLayout;

	/**
	 * 左侧菜单的内容
	 */
	private String[] leftMenuNames;

	/**
	 * 左侧菜单是否打开
	 */
	private boolean isDrawerOpened;

	/**
	 * 更换左侧菜单按钮
	 */
	private MaterialMenuIcon materialMenu;

	/**
	 * 退出时的时间
	 */
	private long exitTime = -1;

	/**
	 * The content view and both drawer views must be looked up before init(), because init()
	 * attaches the adapter and listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		materialMenu = new MaterialMenuIcon(this,
				Color.WHITE,
				MaterialMenuDrawable.Stroke.THIN);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lvLeftMenu = (ListView) findViewById(R.id.lv_left_menu);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化左侧菜单内容
		leftMenuNames = getResources().getStringArray(R.array.left_menu);
		lvLeftMenu.setAdapter(new ArrayAdapter<String>(this,
				R.layout.left_menu_item, leftMenuNames));
		lvLeftMenu.setOnItemClickListener(new LeftMenuItemClickListener());
		drawerLayout.setDrawerListener(new SimpleDrawerListener());
		setDefaultFragment();
	}

	/**
	 * 设置默认显示的Fragment
	 */
	private void setDefaultFragment() {
		// Slot 0 is filled at startup, so the initial shownPosition of 0 matches the visible
		// fragment, and picking item 0 from the drawer only resets the title.
		fragments[0] = new MaterialList();
		setTitle(leftMenuNames[0]);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		tran.add(R.id.content_frame, fragments[0]);
		tran.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so the show and hide helpers can toggle its items later; until this
		// runs, mMenu is null and those helpers do nothing.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 隐藏主界面的操作按钮
	 */
	private void hiddenOptionsMenu() {
		if (mMenu != null) {
			for (int i = 0; i < mMenu.size(); i++) {
				MenuItem item = mMenu.getItem(i);
				item.setVisible(false);
				// Items are disabled as well as hidden, so they cannot be triggered while another
				// fragment is shown.
				item.setEnabled(false);
			}
		}
	}

	/**
	 * 显示主界面的操作按钮
	 */
	private void showOptionsMenu() {
		if (mMenu != null) {
			for (int i = 0; i < mMenu.size(); i++) {
				MenuItem item = mMenu.getItem(i);
				item.setVisible(true);
				item.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		switch (id) {
		case android.R.id.home:
			// isDrawerOpened changes only when the listener reports a fully opened or closed
			// drawer, so during a slide it still holds the previous state.
			if (isDrawerOpened) {
				drawerLayout.closeDrawer(lvLeftMenu);
			} else {
				drawerLayout.openDrawer(lvLeftMenu);
			}
			break;
		case R.id.menu_local:
			// At position 0 the button opens the system-material maker; at position 2 it offers a
			// photo source. Other positions hide the menu, so the button is not reachable there.
			if (shownPosition == 0) {
				// 制作素材——系统自带素材
				intent = new Intent(this, CustomMaterialMaker.class);
				startActivity(intent);
			} else if (shownPosition == 2) {
				// 制作素材——从手机中选择或拍照
				new AlertDialog.Builder(this).setItems(R.array.photo,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 of R.array.photo starts the camera, and any other index
								// opens the gallery.
								if (which == 0) {
									// 调用系统相机
									camera();
								} else {
									// 调用系统相册
									albums();
								}
							}
						}).create().show();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for the camera's result, which may reach an activity recreated after the process died.
		outState.putParcelable("cameraCacheUri", cameraCacheUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the Uri lets a camera result that arrives after recreation read the same file
		// that camera() handed to the camera app.
		cameraCacheUri = savedInstanceState.getParcelable("cameraCacheUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != RESULT_CANCELED) {
			boolean isCamera = false;
			// The camera writes into the file passed as EXTRA_OUTPUT, so its result is read from
			// cameraCacheUri. The gallery returns the chosen image's Uri in data instead.
			Uri uri = cameraCacheUri;
			switch (requestCode) {
			case CAMERA_CODE:
				// 照相
				isCamera = true;
				break;
			case ALBUMS_CODE:
				// 手机相册
				uri = data.getData();
				break;
			default:
				break;
			}
			Intent intent = new Intent(this, SiTuMaterialMaker.class);
			intent.setData(uri);
			// The flag tells the maker whether the Uri points at the shared camera cache file or
			// at a gallery item.
			intent.putExtra("isCamera", isCamera);
			startActivity(intent);
		}
	}

	/**
	 * 照相
	 */
	private void camera() {
		// The Uri is built once and then reused, so every photo goes to the same camera.jpg in the
		// cache directory and replaces the previous one. mkdirs runs first so the directory exists
		// for the camera app to write into.
		if (cameraCacheUri == null) {
			File dir = new File(FileUtil.getCachePath());
			dir.mkdirs();
			File file = new File(dir, CAMERA_FILE);
			cameraCacheUri = Uri.fromFile(file);
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCacheUri);
		startActivityForResult(cameraIntent, CAMERA_CODE);
	}

	/**
	 * 从相册中相片
	 */
	private void albums() {
		Intent albumsIntent = new Intent(Intent.ACTION_GET_CONTENT);
		albumsIntent.setType("image/*");
		albumsIntent.putExtra("return-data", true);
		startActivityForResult(albumsIntent, ALBUMS_CODE);
	}

	/**
	 * 隐藏所有Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Every created fragment that is still visible is hidden. The caller adds or shows the
		// target in the same transaction, so only one fragment stays visible.
		for (Fragment fragment : fragments) {
			if (fragment != null && !fragment.isHidden()) {
				transaction.hide(fragment);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Because exitTime starts at -1, the first press always shows the toast. Example: a
			// press at 10000 ms stores 10000; a press at 11500 is 1500 ms later and finishes the
			// activity, while a press at 12500 is 2500 ms later and shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil
						.showShort(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The drawer is closed on every resume, for example when returning from a maker activity.
		drawerLayout.closeDrawer(lvLeftMenu);
	}

	/**
	 * 切换相应的Fragment
	 * 
	 * @ClassName LeftMenuItemClickListener
	 * 
	 */
	private class LeftMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			setTitle(leftMenuNames[position]);
			drawerLayout.closeDrawer(lvLeftMenu);
			Fragment currFrag = fragments[position];
			// The branch runs only if the picked fragment is not created yet or is hidden.
			// Re-picking the shown item just sets the title and closes the drawer.
			if (currFrag == null || currFrag.isHidden()) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tran = fm.beginTransaction();
				hideFragments(tran);
				if (currFrag == null) {
					// 如果当前Fragment没有初始化，则初始化
					switch (position) {
					case 0:
						currFrag = new MaterialList();
						break;
					case 1:
						currFrag = new MaterialHistoryList();
						break;
					case 2:
						currFrag = new MaterialSiTuList();
						break;
					case 3:
						currFrag = new MyWorks();
						break;
					}
					tran.add(R.id.content_frame, currFrag);
					fragments[position] = currFrag;
				} else {
					tran.show(currFrag);
				}
				tran.commit();
				// The action button is shown only for positions 0 and 2, the two cases
				// onOptionsItemSelected handles.
				if (position == 0 || position == 2) {
					showOptionsMenu();
				} else {
					hiddenOptionsMenu();
				}
				shownPosition = position;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 监听菜单开关
	 * 
	 * @ClassName SimpleDrawerListener
	 * 
	 */
	private class SimpleDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Opening moves the offset from 0 to 1. When the drawer closes from the open state, 2
			// - slideOffset carries it from 1 up to 2 instead of back to 0. Example: slideOffset
			// 0.25 while closing gives 1.75.
			materialMenu.setTransformationOffset(
					MaterialMenuDrawable.AnimationState.BURGER_ARROW, isDrawerOpened ? 2 - slideOffset
							: slideOffset);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isDrawerOpened = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			isDrawerOpened = false;
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			// When the drawer settles, the icon snaps to the exact arrow or burger state matching
			// the open flag.
			if (newState == DrawerLayout.STATE_IDLE) {
				if (isDrawerOpened) {
					materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
				} else {
					materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);
				}
			}
		}
	}

}
