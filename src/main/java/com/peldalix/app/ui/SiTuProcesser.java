/*
 * Lets the user cut the shared source image into two pieces along a zigzag line. onCreate shows
 * SiTu.srcBitmap and defers setup to afterInit, which runs once after layout, when the image
 * matrix is known; afterInit builds the scaled copy dst and lays a ClipView over the drawn image.
 * The radio group and seek bars set the fields vertical, count and offset and invalidate the
 * ClipView, whose onDraw rebuilds the path from them. The home button cuts dst along the current
 * path, stores the two pieces in SiTu.bms, frees the source and closes with RESULT_OK.
 */
package com.peldalix.app.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.bean.SiTu;

import java.util.ArrayList;
import java.util.List;

public class SiTuProcesser extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{

	ImageView iv;
	/**
	 * True cuts from top to bottom, giving left and right pieces; false cuts from left to right,
	 * giving top and bottom pieces.
	 */
	boolean vertical = true;
	RadioGroup rgOri;
	FrameLayout fLayout;
	MatrixHolder mh;
	/**
	 * Source bitmap transformed by the ImageView's matrix, so it has the size the image is drawn
	 * at; both pieces are cut from it.
	 */
	Bitmap dst;
	ClipView clipView;
	/**
	 * Size and position of the drawn image within fLayout; set by afterInit and read by every path
	 * and crop calculation, so the callbacks that use it need afterInit to have run.
	 */
	FrameLayout.LayoutParams lp;
	SeekBar sbCount, sbOffset;
	TextView tvCount, tvOffset;
	/**
	 * Zigzag swing in pixels to either side of the centre line.
	 */
	int DEFAULT_OFFSET = 50;
	int offset = DEFAULT_OFFSET;
	/**
	 * Number of zigzag segments; a seek bar value of 0 is raised to 1 when the path is built.
	 */
	int count = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_mark);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		setContentView(R.layout.pop_situ);
		iv = (ImageView) findViewById(R.id.iv_situ_material);
		rgOri = (RadioGroup) findViewById(R.id.rgOri);
		rgOri.setOnCheckedChangeListener(this);
		fLayout = (FrameLayout) findViewById(R.id.flayout);
		iv.setImageBitmap(SiTu.srcBitmap);
		ViewTreeObserver vto = iv.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed first, so later layout passes do not run afterInit again and add a
				// second ClipView.
				iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				afterInit();
			}
		});

		sbCount = (SeekBar) findViewById(R.id.sb_count);
		tvCount = (TextView) findViewById(R.id.tv_count);
		sbOffset = (SeekBar) findViewById(R.id.sb_offset);
		tvOffset = (TextView) findViewById(R.id.tv_offset);
		sbCount.setMax(20);
		sbCount.setOnSeekBarChangeListener(this);
	}

	/**
	 * Runs after the first layout pass, because only then has the ImageView computed the matrix
	 * that maps the bitmap to its on-screen rectangle.
	 */
	private void afterInit()
	{
		Rect bounds = iv.getDrawable().getBounds();
		Matrix matrix = iv.getImageMatrix();
		float[] values = new float[9];
		matrix.getValues(values);
		mh = new MatrixHolder(values);
		dst = Bitmap.createBitmap(SiTu.srcBitmap, 0, 0,
				SiTu.srcBitmap.getWidth(), SiTu.srcBitmap.getHeight(),
				iv.getImageMatrix(), true);
		// The overlay covers exactly the drawn image: bitmap bounds times the matrix scale, placed
		// at the matrix translation. For example, a 1000x800 bitmap at scale 0.6 drawn from (30,0)
		// gives a 600x480 view with a left margin of 30.
		lp = new FrameLayout.LayoutParams((int) (bounds.width() * mh.scaleX),
				(int) (bounds.height() * mh.scaleY));
		lp.leftMargin = (int) mh.tranX;
		lp.topMargin = (int) mh.tranY;

		clipView = new ClipView(this);

		clipView.setLayoutParams(lp);
		fLayout.addView(clipView);
		// Offset may reach a third of the width, so with width 600 the line swings at most 200 to
		// each side of x=300, staying between 100 and 500.
		sbOffset.setMax(lp.width / 3);
		sbOffset.setProgress(offset);
		sbOffset.setOnSeekBarChangeListener(this);
		tvCount.setText(count + "");
		tvOffset.setText(offset + "");
	}

	private class MatrixHolder
	{

		public float scaleX;
		public float scaleY;
		public float tranX;
		public float tranY;

		public MatrixHolder(float[] values)
		{
			scaleX = values[Matrix.MSCALE_X];
			tranX = values[Matrix.MTRANS_X];
			scaleY = values[Matrix.MSCALE_Y];
			tranY = values[Matrix.MTRANS_Y];
		}
	}

	/**
	 * Overlay that draws the cut line and, in finish, produces the two pieces; it has the size of
	 * dst, so its coordinates are those of dst.
	 */
	private class ClipView extends View
	{

		private Paint mPaint;
		private Path mPath;
		/**
		 * Dashes of 10 pixels on, 5 off, 5 on, 5 off, repeated.
		 */
		private PathEffect mEffect = new DashPathEffect(
				new float[]
				{ 10, 5, 5, 5 }, 0);

		public ClipView(Context context)
		{
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(6);
			mPath = new Path();
			mPaint.setPathEffect(mEffect);
			mPaint.setColor(Color.RED);
		}

		@Override protected void onDraw(Canvas canvas)
		{
			makePath();
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Closes the cut line along the left edge (vertical) or top edge (horizontal) to get the
		 * first piece's region and draws dst through that clip, then draws dst again through the
		 * rest of the area for the second piece. Each piece is cropped to its clip bounds.
		 */
		public List<Bitmap> finish()
		{
			List<Bitmap> bms = new ArrayList<Bitmap>();
			// Copy, so closing the region does not change the path the view draws.
			Path left = new Path(mPath);
			if (vertical)
			{
				// The cut line ends on the bottom edge; going to the bottom-left and top-left
				// corners encloses the left part.
				left.lineTo(0, lp.height);
				left.lineTo(0, 0);
			} else
			{
				// The cut line ends on the right edge; going to the top-right and top-left corners
				// encloses the top part.
				left.lineTo(lp.width, 0);
				left.lineTo(0, 0);
			}
			left.close();
			Bitmap left_dst = Bitmap.createBitmap(lp.width, lp.height,
					Bitmap.Config.ARGB_8888);

			Canvas canvas1 = new Canvas(left_dst);
			canvas1.clipPath(left);
			canvas1.drawBitmap(dst, new Matrix(), null);
			// The first piece touches the origin, so cropping from (0,0) to the clip's width and
			// height keeps all of it.
			Rect bounds = canvas1.getClipBounds();
			left_dst = Bitmap.createBitmap(left_dst, 0, 0, bounds.width(),
					bounds.height());
			bms.add(left_dst);

			Bitmap right_dst = Bitmap.createBitmap(lp.width, lp.height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(right_dst);
			// DIFFERENCE from the full-canvas clip leaves the complement of the first piece; Android 9
			// and later ignore the XOR op.
			canvas2.clipPath(left, Region.Op.DIFFERENCE);
			canvas2.drawBitmap(dst, new Matrix(), null);
			bounds = canvas2.getClipBounds();
			// The second piece lies to the right or below, so the crop starts at the clip's left
			// or top edge.
			if (vertical)
			{
				right_dst = Bitmap.createBitmap(right_dst, bounds.left, 0,
						bounds.width(), bounds.height());
			} else
			{
				right_dst = Bitmap.createBitmap(right_dst, 0, bounds.top,
						bounds.width(), bounds.height());
			}
			bms.add(right_dst);
			return bms;
		}

		// Builds a zigzag cut line through the middle, swinging by offset on each of count segments
		public void makePath()
		{
			// A count of 0 from the seek bar would make the segment length infinite; the clamp
			// also writes 1 back to the field.
			if (count < 1)
				count = 1;
			mPath.reset();
			if (vertical)
			{
				float height = lp.height * 1.0f / count;
				mPath.moveTo(lp.width / 2, 0);
				// With count 4 and offset 50, x runs w/2, w/2-50, w/2+50, w/2-50, w/2+50 while y
				// steps by h/4 each time down to h.
				mPath.rLineTo(-offset, height);
				// Later segments cross from one side of the centre to the other, so they move
				// twice the offset, with the sign alternating.
				float realOffset = offset * 2;
				// The first segment is drawn above; the other count - 1 reach the bottom edge.
				for (int i = 1; i < count; i++)
				{
					mPath.rLineTo(realOffset, height);
					realOffset = -realOffset;
				}
			} else
			{
				float width = lp.width * 1.0f / count;
				mPath.moveTo(0, lp.height / 2);
				mPath.rLineTo(width, -offset);
				float realOffset = offset * 2;
				for (int i = 1; i < count; i++)
				{
					mPath.rLineTo(width, realOffset);
					realOffset = -realOffset;
				}
			}
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The home button acts as Done; the pieces are cut before the source is recycled,
			// since dst was made from it.
			SiTu.bms = clipView.finish();
			SiTu.srcBitmap.recycle();
			SiTu.srcBitmap = null;
			// The results travel through SiTu fields, so no data Intent is sent.
			setResult(RESULT_OK, null);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		vertical = checkedId == R.id.btn_vertical;
		if (checkedId == R.id.btn_vertical)
		{
			// The offset limit follows the axis the line swings along: a third of the width for a
			// vertical cut, a third of the height for a horizontal one.
			sbOffset.setMax(lp.width / 3);
		} else
		{
			sbOffset.setMax(lp.height / 3);
		}
		// If the offset exceeds the new limit, the seek bar is pulled down to that limit;
		// otherwise the offset is unchanged and only a redraw is needed.
		if (sbOffset.getMax() < offset)
		{
			sbOffset.setProgress(sbOffset.getMax());
		} else
		{
			clipView.invalidate();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Both seek bars share this listener and are told apart by id; the new value is stored and
		// shown, and the redraw rebuilds the path from it.
		switch (seekBar.getId())
		{
			case R.id.sb_count:
				count = progress;
				tvCount.setText(count + "");
				break;
			case R.id.sb_offset:
				offset = progress;
				tvOffset.setText(offset + "");
				break;
		}
		clipView.invalidate();
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
