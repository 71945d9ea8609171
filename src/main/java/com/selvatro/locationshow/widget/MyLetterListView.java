/*
 * Vertical index bar of "#" then A to Z, each label given an equal slice of the view height.
 * Drawing centers each label in its slice at 70% of the slice height. A touch maps the finger's y
 * to a slice, clamped to the first or last label, and every touch event passes its action and that
 * label to the listener. The highlighted index changes only through setblue, never through touch.
 */
package com.selvatro.locationshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 大头贴联系人右侧的字母条："#"和A～Z自上而下平分高度，按住或滑动时把手指处的字母交给监听者，
 * setblue的那个字母画成蓝色。
 */
public class MyLetterListView extends View {
	/**
	 * Drawing and touch both divide the height by this array's length, so they stay aligned for
	 * any label set.
	 */
	public String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	/**
	 * -1, or any index with no label, highlights nothing.
	 */
	private int choose = -1; // 蓝色显示的字母
	private Paint paint = new Paint();

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setblue(int index) {
		choose = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = getHeight() * 1f / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// The baseline sits 80% down each slice, so with 20 px slices label i is drawn at y =
			// 20i + 16.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 手指所在的那一格，滑出上下边时取第一个或最后一个字母
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (index < 0) {
			index = 0;
		} else if (index >= letters.length) {
			index = letters.length - 1;
		}
		if (listener != null) {
			// This is called for down, move, up and any other action alike, so the listener must
			// check action to see when the finger lifts.
			listener.onTouchingLetterChanged(event.getAction(), letters[index]);
		}
		// Returning true keeps move and up events coming after the down.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(int action, String letter);
	}
}
