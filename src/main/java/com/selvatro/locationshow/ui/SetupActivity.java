/*
 * Settings screen whose rows toggle call-display preferences stored through MySpData and launch
 * database-update dialogs, feedback, sharing, store rating and an about box. Each toggle row saves
 * the inverted checkbox value to preferences and then flips the checkbox, so stored and shown
 * state move together. The third toggle gates the fourth: while it is off, row four is disabled
 * and shown unchecked, and toggling it switches the call style between 1 and 2. initCbData applies
 * the same gating when the screen opens, and the update rows delegate to the RefreshHandler
 * created in onCreate.
 */
package com.selvatro.locationshow.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.selvatro.locationshow.R;
import com.selvatro.locationshow.thread.RefreshHandler;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;
import com.nono.TheConnect;

public class SetupActivity extends BaseActivity implements View.OnClickListener {
	
	private View recommendView;
	
	private View callView01;
	private View callView02;
	private View callView03;
	private View callView04;
	private View callView05;
	
	private CheckBox callCb01;
	private CheckBox callCb02;
	private CheckBox callCb03;
	private CheckBox callCb04;
	private CheckBox callCb05;
	/**
	 * Public static so code outside this activity can reach the label. It refers to the view of
	 * the most recently created instance.
	 */
	public static TextView setup_call_04_label;
	
	private View updateView01;
	private View updateView02;
	private View updateView03;
	private View updateView04;
	/**
	 * Static like setup_call_04_label, these give other classes access to the database-version and
	 * auto-update texts of the latest instance.
	 */
	public static TextView database_ver;
	public static TextView autoupdate_text;
	
	private View feedbackView;
	private View shareView;
	private View commentView;
	private View aboutView;
	
	private RefreshHandler handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		
		MyUtils.setTopView(this, "软件设置");
		initViews();
		
		// Created after initViews. The update rows call into it only on click, which comes after
		// onCreate has returned.
		handle = new RefreshHandler(this);
	}
	
	private void initViews() {
		recommendView = findViewById(R.id.setup_recommend);
		recommendView.setOnClickListener(this);
		// The recommend row's visibility is read from MainActivity's flag once, when the screen is
		// built.
		if(MainActivity.isShowAD){
			recommendView.setVisibility(View.VISIBLE);
		}else{
			recommendView.setVisibility(View.GONE);
		}
		
		callView01 = findViewById(R.id.setup_call_01);
		callView02 = findViewById(R.id.setup_call_02);
		callView03 = findViewById(R.id.setup_call_03);
		callView04 = findViewById(R.id.setup_call_04);
		callView05 = findViewById(R.id.setup_call_05);
		
		callView01.setOnClickListener(this);
		callView02.setOnClickListener(this);
		callView03.setOnClickListener(this);
		callView04.setOnClickListener(this);
		callView05.setOnClickListener(this);
		
		callCb01 = (CheckBox) findViewById(R.id.setup_cb01);
		callCb02 = (CheckBox) findViewById(R.id.setup_cb02);
		callCb03 = (CheckBox) findViewById(R.id.setup_cb03);
		callCb04 = (CheckBox) findViewById(R.id.setup_cb04);
		callCb05 = (CheckBox) findViewById(R.id.setup_cb05);
		setup_call_04_label = (TextView) findViewById(R.id.setup_call_04_label);
		
		updateView01 = findViewById(R.id.setup_update_01);
		updateView02 = findViewById(R.id.setup_update_02);
		updateView03 = findViewById(R.id.setup_update_03);
		updateView04 = findViewById(R.id.setup_update_04);
		updateView01.setOnClickListener(this);
		updateView02.setOnClickListener(this);
		updateView03.setOnClickListener(this);
		updateView04.setOnClickListener(this);
		
		database_ver = (TextView) findViewById(R.id.database_ver);
		autoupdate_text = (TextView) findViewById(R.id.autoupdate_text);
		
		feedbackView = findViewById(R.id.setup_feedback);
		shareView = findViewById(R.id.setup_share);
		commentView = findViewById(R.id.setup_comment);
		aboutView = findViewById(R.id.setup_about);
		feedbackView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		aboutView.setOnClickListener(this);

		initCbData();
	}

	/**
	 * Loads checkbox state from preferences.
	 */
	private void initCbData() {
		// Loads stored values into the checkboxes. The fourth is handled below because it depends
		// on the third.
		callCb01.setChecked(MySpData.getIsShowIn(this));
		callCb02.setChecked(MySpData.getIsShowOut(this));
		callCb03.setChecked(MySpData.getIsShowPic(this));
		
		callCb05.setChecked(MySpData.getIsShake(this));
		
		// With the third option off, row four is disabled and shown unchecked, but its stored
		// value is left alone. Turning the third option back on therefore restores it.
		if(callCb03.isChecked()){
			callView04.setEnabled(true);
			callCb04.setChecked(MySpData.getIsShowBigPh(this));
			setup_call_04_label.setTextColor(Color.BLACK);
		}else{
			callView04.setEnabled(false);
			callCb04.setChecked(false);
			setup_call_04_label.setTextColor(getResources().getColor(R.color.c_999999));
		}
	}

	@Override
	public void onClick(View v) {
		
		 switch (v.getId()) {
		case R.id.setup_recommend:
			TheConnect.getInstance(getApplicationContext()).showAppOffers(this, false);
			break;
			
		case R.id.setup_call_01:
			// Clicks land on the row, not the checkbox. The negated current state is saved first,
			// then setCbState flips the box to match.
			MySpData.setIsShowIn(this, !callCb01.isChecked());
			setCbState(callCb01);
			break;
		case R.id.setup_call_02:
			MySpData.setIsShowOut(this, !callCb02.isChecked());
			setCbState(callCb02);
			break;
		case R.id.setup_call_03:
			MySpData.setIsShowPic(this, !callCb03.isChecked());
			setCbState(callCb03);
			// The box is read after setCbState has flipped it, so this branch sees the new value.
			// Turning it on selects call style 2 and restores option four from preferences.
			// Turning it off selects style 1.
			if(callCb03.isChecked()){
				MySpData.setCallStyle(this, 2);
				callView04.setEnabled(true);
				callCb04.setChecked(MySpData.getIsShowBigPh(this));
				setup_call_04_label.setTextColor(Color.BLACK);
				MyUtils.showMsg(this, "接听样式已改为滑动接听");
			}else{
				MySpData.setCallStyle(this, 1);
				callView04.setEnabled(false);
				callCb04.setChecked(false);
				setup_call_04_label.setTextColor(getResources().getColor(R.color.c_999999));
				MyUtils.showMsg(this, "接听样式已改为默认样式");
			}
			break;
		case R.id.setup_call_04:
			MySpData.setIsShowBigPh(this, !callCb04.isChecked());
			setCbState(callCb04);
			break;
		case R.id.setup_call_05:
			MySpData.setIsShake(this, !callCb05.isChecked());
			setCbState(callCb05);
			break;

		case R.id.setup_update_01:
			handle.checkdatabase();
			break;
		case R.id.setup_update_02:
			handle.showAutoUpdateDBDialog();
			break;
			
		case R.id.setup_update_03:
			handle.showUpdateErrorDialog();
			break;
			
		case R.id.setup_update_04:
			handle.initUpdateInterface(this);
			break;
		case R.id.setup_feedback:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;

		case R.id.setup_share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "分享");
			// The shared text carries the download URL from TheConnect's update message.
			String apk_url = TheConnect.getInstance(this).getUpdateMsg().softUrl;
			share.putExtra(Intent.EXTRA_TEXT, "为您分享一款给力的来电归属地软件--新来电归属地，一切仅在掌握中。" + "下载地址是："+apk_url);
			startActivity(Intent.createChooser(share, getTitle()));
			break;
			
		case R.id.setup_comment:
			// Opens this package's store page through the market scheme. If starting it throws,
			// for instance when no app handles the URI, the exception is caught and the click does
			// nothing.
			StringBuffer urlBuffer=new StringBuffer();
			urlBuffer.append("market://details?id=");  
			urlBuffer.append(getPackageName());  
			try{  
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.setData(Uri.parse(urlBuffer.toString()));
				startActivity(intent);
			}catch (Exception e) {
				
			}
			break;
			
		case R.id.setup_about:
			about_dialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Inverts the checkbox. It is called after each preference write so the box shows the value
	 * just saved.
	 */
	private void setCbState(CheckBox cb){
		if(cb.isChecked()){
			cb.setChecked(false);
		}else{
			cb.setChecked(true);
		}
	}
	
	private void about_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("关于我们");
		builder.setMessage(R.string.about_text);
		
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int i) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Reports the session to the analytics agent, paired with onPause.
	 */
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
