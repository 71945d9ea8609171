/*
 * Pans slowly up and down through a background picture taken from MyUtils.getCurPicUsing. On each
 * draw it copies one strip of the picture, scaled to fill the full screen width and the given
 * height. init loads the picture and sizes that strip. setAnimAble(true) starts a 20 ms Handler
 * loop that invalidates the view, and each onDraw moves the strip one bitmap row, reversing at
 * either end. After freeBitmap, onDraw paints transparent.
 */
package com.selvatro.locationshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.selvatro.locationshow.utils.MyUtils;

/**
 * 浮点图像
 */
public class FloatImage extends View {

	/**
	 * This static field is shared by all instances and is only written here, in init.
	 */
	private static float HEIGHT = 300;
	private float density;// 分辨率
	private int top, viewWidth, viewHeight, bitWidth, bitHeight;

	private boolean isUp;
	private Rect viewRect, bitRect;

	private int scaleHeight;
	private Bitmap bgBitmap;

	private PaintFlagsDrawFilter paintFlag = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public FloatImage(Context context) {
		super(context);
	}

	public FloatImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void freeBitmap() {
		if (this.bgBitmap != null) {
			this.bgBitmap.recycle();
			this.bgBitmap = null;
		}
	}

	public void init(int height, Context context) {
		HEIGHT = height;
		density = this.getResources().getDisplayMetrics().density;
		viewWidth = this.getResources().getDisplayMetrics().widthPixels;
		viewHeight = height;

		viewRect = new Rect(0, 0, viewWidth, viewHeight);

		bgBitmap = MyUtils.getCurPicUsing(context);
		bitWidth = bgBitmap.getWidth();
		bitHeight = bgBitmap.getHeight();

		// scaleHeight is the number of bitmap rows that keeps the aspect ratio. With bitWidth 720,
		// viewWidth 1080 and viewHeight 300, it is 720 / 1080 * 300 = 200, so a 720x200 strip
		// fills the 1080x300 view.
		scaleHeight = (int) ((1F * bitWidth) / viewWidth * viewHeight);
		bitRect = new Rect(0, 0, bitWidth, scaleHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bgBitmap != null) {
			if (isUp) {
				top += 1;
				// The strip stops at the bottom row of the bitmap and then starts moving back up.
				if (top + scaleHeight > bitHeight) {
					top = bitHeight - scaleHeight;
					isUp = false;
				}
			} else {
				top -= 1;
				if (top < 0) {
					top = 0;
					isUp = true;
				}
			}
			bitRect.set(0, top, bitWidth, top + scaleHeight);

			canvas.setDrawFilter(paintFlag);
			canvas.drawBitmap(bgBitmap, bitRect, viewRect, null);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	private boolean animAble;

	public void setAnimAble(boolean flag) {
		animAble = flag;
		if (animAble) {
			handler.postDelayed(drawThread, 20);
		} else {
			handler.removeCallbacks(drawThread);
		}
	}

	private final Runnable drawThread = new Runnable() {
		@Override
		public void run() {
			// The flag is checked on each run, so clearing it ends the loop even if a run was
			// already posted.
			if (animAble) {
				invalidate();
				handler.postDelayed(this, 20);
			}
		}
	};
	private final Handler handler = new Handler();

	/** 重新加载最新图片 **/
	public void redraw(Context context) {
		// init loads the picture and sizes the source window to it, as the picture may differ in
		// size from the last one.
		init(viewHeight, context);
		// This repaints once even when animation is off.
		invalidate();
	}
}
