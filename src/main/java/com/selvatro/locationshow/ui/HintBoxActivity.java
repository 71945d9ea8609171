/*
 * Shows four hint-box style previews, each with a checkbox and an edit button, and records which
 * style is current in MySpData. Tapping a row stores that style and checks only its box. The edit
 * button does the same, then opens the editor class from gotoclass and passes the stored style
 * number as "key". Previews are rebuilt in onResume, so they are fresh when the user returns from
 * an editor.
 */
package com.selvatro.locationshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.view.HintboxView;
import com.mobclick.android.MobclickAgent;

public class HintBoxActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private LinearLayout hintbox_style1;
	private LinearLayout hintbox_style2;
	private LinearLayout hintbox_style3;
	private LinearLayout hintbox_style4;
	private Button edit1;
	private Button edit2;
	private Button edit3;
	private Button edit4;
	private View item1;
	private View item2;
	private View item3;
	private View item4;
	@SuppressWarnings("rawtypes")
	private Class[] gotoclass={HintBoxEditViewActivity.class,HintBoxEditViewActivity.class,HintBoxEdit01_FaceItemActivity.class,HintBoxEdit02Activity.class};
	/**
	 * Prefixes passed to HintboxView for styles 1 to 4 in this order.
	 */
	public static String SKYONE="skyone_";
	public static String SKYTWO="skytwo_";
	public static String SYSTEM="system_";
	public static String MYDIALOG="mydialog_";
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hintbox);
		MyUtils.setTopView(this, "提示框设置");
		initViews();
		initCbState();
		settuijian(this);
	}

	private void initViews() {
		item1=findViewById(R.id.hintbox_item_1);
		item2=findViewById(R.id.hintbox_item_2);
		item3=findViewById(R.id.hintbox_item_3);
		item4=findViewById(R.id.hintbox_item_4);
		cb1=(CheckBox) findViewById(R.id.hintbox_1_cb);
		cb2=(CheckBox) findViewById(R.id.hintbox_2_cb);
		cb3=(CheckBox) findViewById(R.id.hintbox_3_cb);
		cb4=(CheckBox) findViewById(R.id.hintbox_4_cb);
		edit1=(Button)findViewById(R.id.hintbox_1_edit);
		edit2=(Button)findViewById(R.id.hintbox_2_edit);
		edit3=(Button)findViewById(R.id.hintbox_3_edit);
		edit4=(Button)findViewById(R.id.hintbox_4_edit);
		hintbox_style1 = (LinearLayout) findViewById(R.id.hintbox_1_iv);
		hintbox_style2 = (LinearLayout) findViewById(R.id.hintbox_2_iv);
		hintbox_style3 = (LinearLayout) findViewById(R.id.hintbox_3_iv);
		hintbox_style4 = (LinearLayout) findViewById(R.id.hintbox_4_iv);
		sethintbox_style();
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		edit1.setOnClickListener(this);
		edit2.setOnClickListener(this);
		edit3.setOnClickListener(this);
		edit4.setOnClickListener(this);
	}

	/**
	 * Row taps only select a style; edit-button taps select it and open its editor.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hintbox_item_1:
			setCbState(1);
			break;
		case R.id.hintbox_1_edit:
			gotoEdit(1);
			break;
		case R.id.hintbox_item_2:
			setCbState(2);
			break;
		case R.id.hintbox_2_edit:
			gotoEdit(2);
			break;
		case R.id.hintbox_item_3:
			setCbState(3);
			break;
		case R.id.hintbox_3_edit:
			gotoEdit(3);
			break;
		case R.id.hintbox_item_4:
			setCbState(4);
			break;
		case R.id.hintbox_4_edit:
			gotoEdit(4);
			break;
		default:
			break;
		}
	}
	/**
	 * Restores the stored style; a stored value outside 1 to 4 leaves all boxes as they are.
	 */
	private void initCbState() {
		switch(MySpData.getCurHintBox(this)){
		case 1:
			setCbState(1);
			break;
		case 2:
			setCbState(2);
			break;
		case 3:
			setCbState(3);
			break;
		case 4:
			setCbState(4);
			break;
		}
	}
	/**
	 * Stores i as the current style and checks only the matching box; a value outside 1 to 4 is
	 * stored but leaves the boxes unchanged.
	 */
	private void setCbState(int i){
		MySpData.setCurHintBox(this, i);
		switch(i){
		case 1:
			setCbState(true,false,false,false);
			break;
		case 2:
			setCbState(false,true,false,false);
			break;
		case 3:
			setCbState(false,false,true,false);
			break;
		case 4:
			setCbState(false,false,false,true);
			break;
		}
		MySpData.setCurHintBox(this, i);
	}
	private  void setCbState(boolean b1,boolean b2,boolean b3,boolean b4){
		cb1.setChecked(b1);
		cb2.setChecked(b2);
		cb3.setChecked(b3);
		cb4.setChecked(b4);
	}
	
	@SuppressWarnings("unchecked")
	private void gotoEdit(int i){
		setCbState(i);
		Intent it = new Intent(HintBoxActivity.this, gotoclass[i-1]);
		Bundle bundle = new Bundle();
		bundle.putInt("key", MySpData.getCurHintBox(this));
		it.putExtras(bundle);
		startActivity(it);
	}
	private void sethintbox_style() {
		// Old previews are cleared first so that the rebuild in onResume doesn't stack a second
		// copy.
		hintbox_style1.removeAllViews();
		hintbox_style2.removeAllViews();
		hintbox_style3.removeAllViews();
		hintbox_style4.removeAllViews();
		// Screen width and height are passed to HintboxView, height first.
		int wm = getWindowManager().getDefaultDisplay().getWidth();
		int hm = getWindowManager().getDefaultDisplay().getHeight();
		// Each preview is built from an empty ContactItem, with its style number and prefix.
		View hintbox1 = new HintboxView(HintBoxActivity.this, hm, wm, 1,SKYONE, new ContactItem()).getview();
		View hintbox2 = new HintboxView(HintBoxActivity.this, hm, wm, 2,SKYTWO, new ContactItem()).getview();
		View hintbox3 = new HintboxView(HintBoxActivity.this, hm, wm, 3,SYSTEM, new ContactItem()).getview();
		View hintbox4 = new HintboxView(HintBoxActivity.this, hm, wm, 4,MYDIALOG, new ContactItem()).getview();
		hintbox_style1.addView(hintbox1);
		hintbox_style2.addView(hintbox2);
		hintbox_style3.addView(hintbox3);
		hintbox_style4.addView(hintbox4);
	}
	protected void onResume() {
		super.onResume();
		// The previews are rebuilt on every resume so edits made in an editor show here on return.
		sethintbox_style();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
