/*
 * Lets the user pick one of four call answering styles, stored through MySpData, with the four
 * checkboxes kept so that one is checked. On create it restores the saved style's checkboxes and
 * adds a HintboxView for the saved hint box to the layout. Style 1 is picked by its row, while
 * styles 2 to 4 are picked by their checkbox or, by tapping the row, picked and opened in
 * PreviewActivity in "callstyle" mode. Picking style 1 clears the full-screen picture flag and any
 * other style sets it, with a toast only when the flag actually changes.
 */
package com.selvatro.locationshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.view.HintboxView;
import com.mobclick.android.MobclickAgent;

/**
 * 来电接听样式设置
 * **/
public class CallStyleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One Intent is reused by goIntent; each launch writes the same three extra keys, replacing
	 * the earlier values.
	 */
	private Intent intent;
	private View item1, item2, item3, item4;
	private CheckBox cb1, cb2, cb3, cb4;
	private TextView ipHintTv;
	private LinearLayout hintbox;// HintBox

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callstyle);
		MyUtils.setTopView(this, "接听样式");
		intent = new Intent();
		initViews();

		settuijian(this);
	}

	private void initViews() {
		hintbox = (LinearLayout) findViewById(R.id.callstyle_1_hintbox);

		item1 = findViewById(R.id.callstyle_1_item);
		item2 = findViewById(R.id.callstyle_2_item);
		item3 = findViewById(R.id.callstyle_3_item);
		item4 = findViewById(R.id.callstyle_4_item);

		cb1 = (CheckBox) findViewById(R.id.callstyle_1_cb);
		cb2 = (CheckBox) findViewById(R.id.callstyle_2_cb);
		cb3 = (CheckBox) findViewById(R.id.callstyle_3_cb);
		cb4 = (CheckBox) findViewById(R.id.callstyle_4_cb);

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);

		cb2.setOnClickListener(this);
		cb3.setOnClickListener(this);
		cb4.setOnClickListener(this);

		ipHintTv = (TextView) findViewById(R.id.iphone_in_hint);
		ipHintTv.setVisibility(View.GONE); // 设置ta消失

		setHintbox(); // 设置哪个HintBox显示出来
		// initCallStyleData also writes the value back, so restoring the saved style re-saves it
		// unchanged.
		initCallStyleData(MySpData.getCallStyle(this));
	}

	/*
	 * HintBox的选择
	 */
	private void setHintbox() {
		// HintboxView takes height before width.
		int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		View view = null;
		// Each stored number 1 to 4 pairs with its HintBoxActivity constant and an empty
		// ContactItem for the sample view.
		switch (MySpData.getCurHintBox(this)) {
		case 1:
			view = new HintboxView(this, mScreenHeight, mScreenWidth, 1,
					HintBoxActivity.SKYONE, new ContactItem()).getview();
			break;
		case 2:
			view = new HintboxView(this, mScreenHeight, mScreenWidth, 2,
					HintBoxActivity.SKYTWO, new ContactItem()).getview();
			break;
		case 3:
			view = new HintboxView(this, mScreenHeight, mScreenWidth, 3,
					HintBoxActivity.SYSTEM, new ContactItem()).getview();
			break;
		case 4:
			view = new HintboxView(this, mScreenHeight, mScreenWidth, 4,
					HintBoxActivity.MYDIALOG, new ContactItem()).getview();
			break;
		}

		hintbox.addView(view);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Style 1 turns the full-screen picture flag off. Styles 2 to 4 turn it on through
		// setShowPicOn.
		case R.id.callstyle_1_item:
			initCallStyleData(1);
			if (MySpData.getIsShowPic(this)) {
				MyUtils.showMsg(CallStyleActivity.this, "全屏炫图功能已关闭");
				MySpData.setIsShowPic(this, false);
			}
			break;

		case R.id.callstyle_2_cb:
			initCallStyleData(2);
			setShowPicOn();
			break;
		case R.id.callstyle_2_item:
			// goIntent saves and checks style 2 before starting the preview, and the flag is then
			// set.
			goIntent(2);
			setShowPicOn();
			break;
		case R.id.callstyle_3_cb:
			initCallStyleData(3);
			setShowPicOn();
			break;
		case R.id.callstyle_3_item:
			goIntent(3);
			setShowPicOn();
			break;

		case R.id.callstyle_4_cb:
			initCallStyleData(4);
			setShowPicOn();
			break;

		case R.id.callstyle_4_item:
			goIntent(4);
			setShowPicOn();
			break;
		}

	}

	/**
	 * Writes and toasts only when the flag is off, so repeated picks of styles 2 to 4 stay silent.
	 */
	private void setShowPicOn() {
		if (!MySpData.getIsShowPic(this)) {
			MyUtils.showMsg(CallStyleActivity.this, "全屏炫图功能已开启");
			MySpData.setIsShowPic(this, true);
		}
	}

	/**
	 * An empty ContactItem goes under "contacts" with mode "callstyle" and flag 1, the same keys
	 * BigPhotoActivity sends.
	 */
	private void goIntent(int i) {
		initCallStyleData(i);
		ContactItem contactItem = new ContactItem();
		Bundle bundle = new Bundle();
		bundle.putString("pv_mode", "callstyle");
		bundle.putSerializable("contacts", contactItem);
		bundle.putInt("flag", 1);
		intent.putExtras(bundle);
		intent.setClass(this, PreviewActivity.class);
		startActivity(intent);
	}

	/** 设置存储样式 ,初始化样式的复选框 **/
	private void initCallStyleData(int i) {
		// Saves first, then checks only the matching box; e.g. i = 3 unchecks boxes 1, 2 and 4 and
		// checks box 3. Values outside 1 to 4 are saved but leave the boxes as they were.
		MySpData.setCallStyle(this, i);
		switch (i) {
		case 1:
			setCbState(true, false, false, false);
			break;
		case 2:
			setCbState(false, true, false, false);
			break;
		case 3:
			setCbState(false, false, true, false);
			break;
		case 4:
			setCbState(false, false, false, true);
			break;
		}
	}

	private void setCbState(boolean b1, boolean b2, boolean b3, boolean b4) {
		cb1.setChecked(b1);
		cb2.setChecked(b2);
		cb3.setChecked(b3);
		cb4.setChecked(b4);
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
