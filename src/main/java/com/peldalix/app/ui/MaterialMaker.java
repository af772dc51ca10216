/*
 * An editing screen that lays text captions over a material image and exports the combined
 * picture. init wires the views, the two size seek bars, the colour swatches and the shared drag
 * listener; subclasses fill material and call loadImage to size the frame to the image. Each
 * caption is a TextView added to flMaterial and kept in textViews, and currentTv is the one the
 * edit box, seek bars and swatches change. onUp makes a caption current and copies its values into
 * those controls. Share, preview and save render flMaterial into a bitmap, and back asks for
 * confirmation while unsaved captions exist.
 */
package com.peldalix.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.bean.Material;
import com.peldalix.app.listener.ShareClickListener;
import com.peldalix.app.listener.TextTouchListener;
import com.peldalix.app.util.DisplayUtil;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The activity is its own seek-bar listener and the drop callback of the caption drag listener, so
 * both paths act on currentTv.
 */
public class MaterialMaker extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		TextTouchListener.TextOnUpListener {

	/**
	 * Stacks the image and every caption; its drawing cache is the exported picture.
	 */
	protected FrameLayout flMaterial;

	protected ImageView ivMaterial;

	protected LinearLayout llCustom;

	protected Button btnCamera;

	protected Button btnAlbums;

	protected EditText etText;

	protected SeekBar sbFontSize;

	protected SeekBar sbTextWidth;

	protected TextView tvFontSizeNum;

	protected TextView tvTextWidthNum;

	protected GridLayout glColors;

	/**
	 * One instance is shared by every caption; it moves views inside flMaterial and calls onUp on
	 * this activity.
	 */
	protected TextTouchListener textMoveListener;
	/**
	 * 添加的文字View集合
	 */
	protected ArrayList<TextView> textViews = new ArrayList<TextView>();

	/**
	 * 当前操作TextView
	 */
	protected TextView currentTv;

	/**
	 * Kept in a field so the button and show listeners can look up the input view inside the
	 * dialog.
	 */
	private AlertDialog textEnterDialog;

	/**
	 * While false, every menu action except home only shows a toast.
	 */
	protected boolean hasMaterial;

	/**
	 * Set by share, preview and save; once true, checkBack exits without asking.
	 */
	protected boolean isSaved;

	protected MaterialMenuIcon backMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_maker);
		getOverflowMenu();
		init();
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * options menu appears as an action-bar overflow even on devices with a menu key. Any failure,
	 * such as the field being absent, is only printed.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Material material;

	/**
	 * textMoveListener must be created before any caption is inserted, because insertText attaches
	 * it to each new TextView.
	 */
	protected void init() {
		material = new Material();
		backMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		backMenu.setState(MaterialMenuDrawable.IconState.ARROW);

		flMaterial = (FrameLayout) findViewById(R.id.fl_material);
		ivMaterial = (ImageView) findViewById(R.id.iv_material);
		llCustom = (LinearLayout) findViewById(R.id.ll_custom);
		btnCamera = (Button) findViewById(R.id.btn_camera);
		btnAlbums = (Button) findViewById(R.id.btn_albums);
		etText = (EditText) findViewById(R.id.et_text);
		sbFontSize = (SeekBar) findViewById(R.id.sb_font_size);
		tvFontSizeNum = (TextView) findViewById(R.id.tv_font_size_num);
		sbTextWidth = (SeekBar) findViewById(R.id.sb_text_width);
		tvTextWidthNum = (TextView) findViewById(R.id.tv_text_width_num);
		glColors = (GridLayout) findViewById(R.id.gl_colors);
		textMoveListener = new TextTouchListener(flMaterial, this);
		etText.addTextChangedListener(new EditTextWatcher());
		// Both maxima are in pixels, so a seek-bar progress value can be passed straight to
		// setTextSize(COMPLEX_UNIT_PX) and setWidth.
		sbFontSize.setMax(DisplayUtil.sp2px(this, 60));
		sbFontSize.setOnSeekBarChangeListener(this);
		sbTextWidth.setMax(DisplayUtil.dip2px(this, 300));
		sbTextWidth.setOnSeekBarChangeListener(this);
		initColors();
	}

	/**
	 * Adds one 30dp square swatch to glColors for each entry of R.array.colors. Color.parseColor
	 * throws on an entry it cannot parse.
	 */
	private void initColors() {
		int width = DisplayUtil.dip2px(this, 30);
		int margin = DisplayUtil.dip2px(this, 3);
		String[] colors = getResources().getStringArray(R.array.colors);
		for (String color : colors) {
			ImageView iv = new ImageView(this);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = width;
			lp.height = width;
			lp.rightMargin = margin;
			iv.setLayoutParams(lp);
			glColors.addView(iv);
			int colorValue = Color.parseColor(color);
			// White swatches get a drawable background rather than a plain white fill.
			if (colorValue == Color.WHITE) {
				iv.setBackgroundResource(R.drawable.color_white);
			} else {
				iv.setBackgroundColor(colorValue);
			}
			// The tag holds the parsed int colour, which the click listener unboxes.
			iv.setTag(colorValue);
			iv.setOnClickListener(colorItemClickListener);
		}
	}

	/**
	 * Does nothing while no caption is selected.
	 */
	private View.OnClickListener colorItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentTv != null) {
				int color = (Integer) v.getTag();
				currentTv.setTextColor(color);
			}
		}
	};

	/**
	 * Sets the frame height to the image's height-to-width ratio times the current view width. For
	 * example, a 800×600 image in a 1080px-wide view gives 600/800×1080 = 810px. The view must
	 * already be laid out, because getWidth returns 0 before layout.
	 */
	protected void loadImage() {
		int width = ivMaterial.getWidth();
		ViewGroup.LayoutParams lp = ivMaterial.getLayoutParams();
		ViewGroup.LayoutParams flLp = flMaterial.getLayoutParams();
		flLp.height = lp.height = (int) (material.getHeight() * 1.0 / material.getWidth() * width);
		ivMaterial.setLayoutParams(lp);
		flMaterial.setLayoutParams(flLp);
		ivMaterial.setImageBitmap(material.getBm());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.maker_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home stays usable without material, so the user can always leave.
		if (!hasMaterial && (id != android.R.id.home)) {
			ToastUtil.showShort(this, "没有素材");
		} else {
			switch (id) {
			case android.R.id.home:
				checkBack();
				break;
			case R.id.menu_add:
				View v = LayoutInflater.from(this).inflate(R.layout.enter_text, null);
				// The positive button reads the dialog's et_enter_text and passes it to
				// insertText. Cancel only dismisses the dialog.
				textEnterDialog = new AlertDialog.Builder(this).setTitle("提示").setView(v)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								TextView tv = (TextView) textEnterDialog
										.findViewById(R.id.et_enter_text);
								insertText(tv.getText());
							}
						}).setNegativeButton("取消", null).create();
				// Focuses the input and toggles the soft keyboard once the dialog is visible,
				// because the view only exists after show.
				textEnterDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						TextView tv = (TextView) textEnterDialog.findViewById(R.id.et_enter_text);
						tv.requestFocus();
						InputMethodManager imm = (InputMethodManager) tv.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				textEnterDialog.show();
				break;
			case R.id.menu_delete:
				int size = textViews.size();
				if (size == 0) {
					ToastUtil.showShort(this, "没有文字了");
				} else {
					// Removes currentTv, then selects the last caption left, or null when none
					// remain. With three captions, deleting one makes the last of the remaining
					// two current.
					textViews.remove(currentTv);
					flMaterial.removeView(currentTv);
					TextView lastTv = null;
					if (textViews.size() > 0) {
						lastTv = textViews.get(textViews.size() - 1);
					}
					onUp(lastTv, false);
				}
				break;
			case R.id.menu_share:
				// isSaved is set before rendering, so a later back press does not prompt.
				isSaved = true;
				new ShareClickListener(this, getSuccessBitmap(), material.getFileName()).share();
				break;
			case R.id.menu_preview:
				isSaved = true;
				ImageView iv = new ImageView(this);
				Bitmap bm = getSuccessBitmap();
				iv.setImageBitmap(bm);
				new AlertDialog.Builder(this)
						.setTitle("预览")
						.setPositiveButton("分享",
								new ShareClickListener(this, bm, material.getFileName()))
						.setNegativeButton("返回", null).setView(iv).create().show();
				break;
			case R.id.menu_save:
				isSaved = true;
				// A null URI means the save failed, and the long toast says so. Otherwise the
				// toast shows the saved URI.
				Uri uri = FileUtil.saveMyWork(this, getSuccessBitmap(), material.getFileName());
				String mess = "保存失败";
				if (uri != null) {
					mess = "保存为：" + uri.toString();
				}
				Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			checkBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ignores null or whitespace-only input. Each new caption starts bold, black and 15sp
	 * (converted to pixels so it matches the font seek bar's units), draggable, and placed by
	 * FrameLayout's default top-start position.
	 */
	private void insertText(CharSequence text) {
		if (!(text == null || text.toString().trim().length() == 0)) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(this);
			tv.setFocusable(true);
			tv.setFocusableInTouchMode(true);
			tv.requestFocusFromTouch();
			tv.getPaint().setFakeBoldText(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(this, 15));
			tv.setTextColor(Color.BLACK);
			tv.setText(text);
			tv.setOnTouchListener(textMoveListener);
			flMaterial.addView(tv, param);
			textViews.add(tv);
			// Passes add=true because the new view has not been laid out yet, so its width must be
			// measured from the text.
			onUp(tv, true);
		}
	}

	/**
	 * Asks for confirmation only when captions exist and nothing has been shared, previewed or
	 * saved. Otherwise it finishes immediately.
	 */
	private void checkBack() {
		if (textViews.size() > 0 && !isSaved) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", null).setMessage("您的作品还没有分享或保存，确定要退出吗？")
					.create().show();
		} else {
			finish();
		}
	}

	private Bitmap getSuccessBitmap() {
		// Turning the cache off and then on discards any previous cache, so getDrawingCache
		// renders the current captions.
		flMaterial.setDrawingCacheEnabled(false);
		flMaterial.setDrawingCacheEnabled(true);
		Bitmap bm = flMaterial.getDrawingCache();
		// Shrinks the image only when the render is wider than the material, to the material's own
		// dimensions. For example, a 1080px render of an 800×600 material becomes 800×600; a
		// narrower render is returned at view size.
		if (bm.getWidth() > material.getWidth()) {
			bm = Bitmap.createScaledBitmap(bm, material.getWidth(), material.getHeight(), true);
		}
		return bm;
	}

	/**
	 * Makes v the current caption, or clears the selection when v is null, and mirrors its text,
	 * pixel font size and width into the controls. It is called after a drag ends, after
	 * insertText and after a delete.
	 */
	@Override
	public void onUp(View v, boolean add) {
		currentTv = (TextView) v;
		CharSequence text = "";
		int fontSize = 0;
		int width = 0;
		if (currentTv != null) {
			text = currentTv.getText();
			fontSize = (int) currentTv.getTextSize();
			// getWidth returns 0 before layout, so a freshly added caption uses the painted text
			// width instead.
			if (add) {
				width = (int) currentTv.getPaint().measureText(currentTv.getText().toString());
			} else {
				width = currentTv.getWidth();
			}
		}
		// currentTv is assigned first on purpose. setText and setProgress fire EditTextWatcher and
		// onProgressChanged, which write those same values back to the new current caption.
		// SeekBar clamps values above its max, and the clamped value is then applied to the
		// caption.
		etText.setText(text);
		sbFontSize.setProgress(fontSize);
		tvFontSizeNum.setText(fontSize + "");
		sbTextWidth.setProgress(width);
		tvTextWidthNum.setText(width + "");
	}

	/**
	 * Copies each edit-box change straight into the current caption's text.
	 */
	private class EditTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (currentTv != null) {
				currentTv.setText(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (currentTv != null) {
			switch (seekBar.getId()) {
			case R.id.sb_font_size:
				currentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
				tvFontSizeNum.setText(progress + "");
				break;
			case R.id.sb_text_width:
				currentTv.setWidth(progress);
				tvTextWidthNum.setText(progress + "");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
