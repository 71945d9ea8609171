/*
 * Middle layer of the editor, wiring the content page. It shows the size and color of two text
 * parts from hintboxtheme and opens a size or color dialog for each. Every dialog gets the shared
 * theme plus a handler, and a message on that handler redraws all four labels. It also keeps the
 * starting intent's extras in bundle for the address page.
 */
package com.selvatro.locationshow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.widget.ColorPickerDialog;
import com.selvatro.locationshow.widget.TextSizeSetDialog;
import com.mobclick.android.MobclickAgent;

public class HintBoxEdit01_ContentItemActivity extends HintBoxEdit01Activity
		implements View.OnClickListener {
	private RelativeLayout gonum_textsize_rel, gonum_textcolor_rel,
			goattribution_textsize_rel, goattribution_textcolor_rel;
	private TextView gonum_textsize, gonum_textcolor, goattribution_textsize,
			goattribution_textcolor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras returns null when the intent carried no extras, and bundle then stays null.
		bundle = getIntent().getExtras();
		findViewById();
		initView();
		setListener();
	}

	/*
	 * 查找view
	 */
	private void findViewById() {
		gonum_textsize_rel = (RelativeLayout) contentView
				.findViewById(R.id.gonum_size_linear);
		gonum_textcolor_rel = (RelativeLayout) contentView
				.findViewById(R.id.gonum_color_linear);
		goattribution_textsize_rel = (RelativeLayout) contentView
				.findViewById(R.id.goattribution_size_linear);
		goattribution_textcolor_rel = (RelativeLayout) contentView
				.findViewById(R.id.goattribution_color_linear);
		gonum_textsize = (TextView) contentView.findViewById(R.id.gonum_size);
		gonum_textcolor = (TextView) contentView.findViewById(R.id.gonum_color);
		goattribution_textsize = (TextView) contentView
				.findViewById(R.id.goattribution_size);
		goattribution_textcolor = (TextView) contentView
				.findViewById(R.id.goattribution_color);
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		updateTipUI();
	}

	/*
	 * 设置监听事件
	 */
	private void setListener() {
		gonum_textsize_rel.setOnClickListener(this);
		gonum_textcolor_rel.setOnClickListener(this);
		goattribution_textsize_rel.setOnClickListener(this);
		goattribution_textcolor_rel.setOnClickListener(this);
	}

	/**
	 * Both handlers run the same refresh. They are created with the activity on the main thread,
	 * so handleMessage runs where the labels may be touched.
	 */
	private Handler myhandle1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateTipUI();
		}
	};
	private Handler myhandle2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateTipUI();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gonum_size_linear:
			// 显示设置字号的dialog
			new TextSizeSetDialog(this, true, myhandle1, hintboxtheme);
			break;
		case R.id.gonum_color_linear:
			ShowColorDialog(myhandle1, true);
			break;
		case R.id.goattribution_size_linear:
			// 显示设置字号的dialog
			new TextSizeSetDialog(this, false, myhandle2, hintboxtheme);
			break;
		case R.id.goattribution_color_linear:
			ShowColorDialog(myhandle2, false);
			break;
		default:
			break;
		}
	}

	/*
	 * 显示颜色设置,是否是所有颜色的弹出框
	 */
	private void ShowColorDialog(Handler handle, boolean isFirst) {
		// With a 720x1280 screen, height = 640 and width = 504. The screen size was set in initViews
		// during super.onCreate.
		int height = (int) (screenHeight * 0.5f);
		int width = (int) (screenWidth * 0.7f);
		new ColorPickerDialog(this, isFirst, height, width, handle, hintboxtheme);
	}

	/*
	 * 更改ui字号和颜色显示
	 */
	private void updateTipUI() {
		// The theme is read fresh on each call, so any change made to the shared object before a
		// handler message shows up here.
		int textsize = hintboxtheme.getTextSize();
		int textcolor = hintboxtheme.getTextColor();
		int textsize2 = hintboxtheme.getTextSize2();
		int textcolor2 = hintboxtheme.getTextColor2();

		gonum_textsize.setText(textsize + "");
		gonum_textcolor.setText(MyUtils.setColor(textcolor));
		goattribution_textsize.setText(textsize2 + "");
		goattribution_textcolor.setText(MyUtils.setColor(textcolor2));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
