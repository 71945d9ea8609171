/*
 * Color picker with a fixed size given at construction. It draws a ring shaded by a sweep gradient
 * through COLORS, with a center disc in the current color. A touch outside the disc turns its
 * angle into a fraction of a full turn and interpolates between the two neighboring COLORS. It
 * then repaints the center and reports the color. Angles are measured the same way as the
 * gradient's, clockwise on screen from the 3 o'clock direction, so the picked color matches the
 * ring under the finger.
 */
package com.selvatro.locationshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.selvatro.locationshow.utils.MyUtils;

/**
 * 取色圆环：外圈是一圈渐变的颜色，中间圆显示当前颜色。点按或滑过圆环时按手指所在的角度取色，
 * 交给OnColorChangedListener。
 */
public class ColorPickerView extends View {
	// 从右侧（3点钟）起顺时针的圆环颜色
	private static final int[] COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
			0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
	private int viewHeight;
	private int viewWidth;
	private OnColorChangedListener listener;
	private Paint ringPaint;
	private Paint centerPaint;

	public ColorPickerView(Context context, int height, int width,
			OnColorChangedListener l) {
		super(context);
		viewHeight = height;
		viewWidth = width;
		listener = l;
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.BLACK);
	}

	/**
	 * 中间圆的颜色，六位十六进制，大小写均可，如"1a2B3c"。
	 */
	public void setCenterColor(String color) {
		centerPaint.setColor(MyUtils.hexToColor(color));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored in favor of the constructor sizes. Note that the
		// constructor takes height before width.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	// 圆环中线的半径
	private float ringRadius() {
		// The ring stroke is 0.4 of this radius, so the ring spans 0.8r to 1.2r. On a 200 px view,
		// r is 80 and the ring covers radius 64 to 96.
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = ringRadius();
		// The shader is rebuilt on every draw from the current center, so it follows size changes.
		ringPaint.setShader(new SweepGradient(cx, cy, COLORS, null));
		ringPaint.setStrokeWidth(r * 0.4f);
		canvas.drawCircle(cx, cy, r, ringPaint);
		// The center disc radius is 0.5r, the same bound onTouchEvent uses to ignore taps.
		canvas.drawCircle(cx, cy, r * 0.5f, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		// 点在中间圆里不取色
		if (Math.sqrt(x * x + y * y) <= ringRadius() * 0.5f) {
			return true;
		}
		// atan2 returns values in -π..π. Dividing by 2π and adding 1 to negatives maps this to
		// 0..1: straight down gives 0.25 and straight up gives 0.75.
		float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
		if (unit < 0) {
			unit += 1;
		}
		// Only the distance from the center is checked, so a touch beyond the outer edge of the
		// ring still picks by angle.
		int color = colorAt(unit);
		centerPaint.setColor(color);
		invalidate();
		if (listener != null) {
			listener.colorChanged(color);
		}
		// Returning true for every event keeps move events arriving after the down.
		return true;
	}

	// unit为0～1的角度，在相邻两个圆环颜色间插值
	private int colorAt(float unit) {
		// Seven colors give six segments. unit 0.25 gives p 1.5, so i is 1 and COLORS[1] and
		// COLORS[2] are mixed halfway into rgb(128, 0, 255).
		float p = unit * (COLORS.length - 1);
		int i = (int) p;
		// Covers unit reaching 1, where i would be 6 and COLORS[i + 1] would not exist.
		if (i >= COLORS.length - 1) {
			return COLORS[COLORS.length - 1];
		}
		p -= i;
		int c0 = COLORS[i];
		int c1 = COLORS[i + 1];
		return Color.rgb(mix(Color.red(c0), Color.red(c1), p),
				mix(Color.green(c0), Color.green(c1), p),
				mix(Color.blue(c0), Color.blue(c1), p));
	}

	private int mix(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
