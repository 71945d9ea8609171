/*
 * Adds the position page on top of the content editor chain. After the parent onCreate has built
 * the pager and content page, it fills the address page with the stored target position and the
 * screen size, and ties the fields back to shared state. Typing into the target fields updates the
 * inherited left and top, and the radio group writes the text gravity into hintboxtheme; the
 * parent's top-right button saves both. Tapping the location row opens HintBoxEditViewActivity
 * with the current theme.
 */
package com.selvatro.locationshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MySpData;
import com.mobclick.android.MobclickAgent;

public class HintBoxEdit01_AddressItemActivity extends
		HintBoxEdit01_ContentItemActivity implements View.OnClickListener {
	private EditText mobileX_edit, mobileY_edit, targetX_edit, targetY_edit;
	private RelativeLayout address_location_linear;
	private RadioGroup address_radiogroup;
	private RadioButton radio_left, radio_center, radio_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addressView is inflated during super.onCreate, so these lookups must stay after it.
		findViewById();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Reading preferences again on each resume shows any position stored under this prefix
		// while another screen was in front. setText then fires the watchers, which copy the
		// values into the inherited left and top fields.
		int left = MySpData.getCurrentData(this, "left", prefix);
		int top = MySpData.getCurrentData(this, "top", prefix);
		targetX_edit.setText(left + "");
		targetY_edit.setText(top + "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 查找view
	 */
	private void findViewById() {
		address_location_linear = (RelativeLayout) addressView
				.findViewById(R.id.address_location_linear);
		targetX_edit = (EditText) addressView.findViewById(R.id.targetX_edit);
		targetY_edit = (EditText) addressView.findViewById(R.id.targetY_edit);
		mobileX_edit = (EditText) addressView.findViewById(R.id.mobileX_edit);
		mobileY_edit = (EditText) addressView.findViewById(R.id.mobileY_edit);

		address_radiogroup = (RadioGroup) addressView
				.findViewById(R.id.address_radioGroup);
		radio_left = (RadioButton) addressView.findViewById(R.id.radio_left);
		radio_center = (RadioButton) addressView.findViewById(R.id.radio_center);
		radio_right = (RadioButton) addressView.findViewById(R.id.radio_right);
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		// 获得窗口信息
		WindowManager wm = this.getWindow().getWindowManager();
		// These are only shown to the user; nothing here writes them to the theme or to the
		// position fields.
		int height = wm.getDefaultDisplay().getHeight();
		int width = wm.getDefaultDisplay().getWidth();

		int left = MySpData.getCurrentData(this, "left", prefix);
		int top = MySpData.getCurrentData(this, "top", prefix);

		targetX_edit.setText(left + "");
		targetY_edit.setText(top + "");

		mobileX_edit.setText(width + "");
		mobileY_edit.setText(height + "");
	}

	/*
	 * 设置监听事件
	 */
	private void setListener() {
		address_location_linear.setOnClickListener(this);
		targetX_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field leaves left at its last value; typing 120 sets left to 1, then
				// 12, then 120 as each digit lands.
				if (!s.toString().equals("")) {
					left = Integer.parseInt(s.toString());
				}
			}
		});
		targetY_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("")) {
					top = Integer.parseInt(s.toString());
				}
			}
		});
		// 设置单选按钮
		int gravity = hintboxtheme.getTextGravity();
		if (gravity == Gravity.LEFT) {
			radio_left.setChecked(true);
		} else if (gravity == Gravity.CENTER) {
			radio_center.setChecked(true);
		} else if (gravity == Gravity.RIGHT) {
			radio_right.setChecked(true);
		}
		address_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						System.out.println(checkedId + "");
						if (checkedId == R.id.radio_left) {
							hintboxtheme.setTextGravity(Gravity.LEFT);
						} else if (checkedId == R.id.radio_center) {
							hintboxtheme.setTextGravity(Gravity.CENTER);
						} else if (checkedId == R.id.radio_right) {
							hintboxtheme.setTextGravity(Gravity.RIGHT);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The content page's rows also use this instance as their listener, so this super call is
		// what still handles their clicks.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_location_linear:
			// 跳转到定位提示框页面
			Intent intent = new Intent(this, HintBoxEditViewActivity.class);
			// bundle holds the starting intent's extras, read in the content page's onCreate; the
			// theme is added under the key hintboxtheme next to whatever extras it already held.
			bundle.putSerializable("hintboxtheme", hintboxtheme);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
