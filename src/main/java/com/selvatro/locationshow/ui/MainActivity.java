/*
 * Home screen: eight menu tiles that start feature screens, a clock and date, a battery readout, a
 * FloatImage, and a slide-in panel for picking an IP-call option. The panel sits one screen width
 * to the right; showWhatView flips isShowIpcall and animates the panel in or out, and the margin
 * is fixed when the animation ends. The option (presets 1 to 4, or 5 for custom text) is stored
 * through MySpData and shown by five checkboxes in initIpcallData. The battery receiver and
 * FloatImage animation are active only between onResume and onPause, and the animation is also
 * paused while the panel is open.
 */
package com.selvatro.locationshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.thread.TimeHandler;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.widget.FloatImage;
import com.mobclick.android.MobclickAgent;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private FloatImage floatImage;
	private TextView time, day, battery;
	private ProgressBar battery_pro;
	private TimeHandler timeHandler;
	private long exitTime;
	private Intent intent;
	/**
	 * Set from TheConnect in each onCreate.
	 */
	public static boolean isShowAD;

	private RelativeLayout ipcallView;
	private TextView ipcallTouchView;
	private Button backBtn;
	private CheckBox item1, item2, item3, item4, selfCb;
	private LinearLayout selfView;
	private EditText selfEt;
	private int screenWidth;
	/**
	 * True while the panel is on screen; the Back key closes it before the exit prompt.
	 */
	private boolean isShowIpcall = false;

	/**
	 * Latest instance; onDestroy clears it only if it still points to this one, so a newer
	 * instance is not cleared by an older one.
	 */
	public static MainActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		

		initUpdate();

		context = this;
		
		// One Intent is reused by goIntent, and only its target class changes.
		intent = new Intent();
		initMainViews();
		initIpcallViews();
		saveDefaultPic();
		settuijian(this);
	}

	private void initMainViews() {
		findViewById(R.id.main_item_01).setOnClickListener(this);
		findViewById(R.id.main_item_02).setOnClickListener(this);
		findViewById(R.id.main_item_03).setOnClickListener(this);
		findViewById(R.id.main_item_04).setOnClickListener(this);
		findViewById(R.id.main_item_05).setOnClickListener(this);
		findViewById(R.id.main_item_06).setOnClickListener(this);
		findViewById(R.id.main_item_07).setOnClickListener(this);
		findViewById(R.id.main_item_08).setOnClickListener(this);

		floatImage = (FloatImage) findViewById(R.id.main_float_image);
		ViewTreeObserver vto = floatImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first so init runs once, with the height from the first
				// layout pass.
				floatImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				floatImage.init(floatImage.getHeight(), MainActivity.this);
			}
		});

		time = (TextView) findViewById(R.id.time);
		day = (TextView) findViewById(R.id.day);
		battery = (TextView) findViewById(R.id.battery);
		battery_pro = (ProgressBar) findViewById(R.id.battery_pro);
		showTime();
	} 
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {    
          @Override     
          public void onReceive(Context context, Intent intent) {  
        	  if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){	//判断它是否是为电量变化的Broadcast Action        		  
	                //获取当前电量     
        		  int level = intent.getIntExtra("level", 0);	
	                //电量的总刻度     
	                int scale = intent.getIntExtra("scale", 0);	
	                battery.setText("剩余电量 " + level + "%");     
	                // The bar shows level out of scale, while the text prints the raw level
	                // followed by %, for example level 57 gives "剩余电量 57%".
	                battery_pro.setMax(scale);
	                battery_pro.setProgress(level);
        	  }     
          }     
     };   

	private void initIpcallViews() {
		ipcallView = (RelativeLayout) findViewById(R.id.main_ipcall_layout);
		backBtn = (Button) findViewById(R.id.ipcall_back);
		backBtn.setOnClickListener(this);
		ipcallTouchView = (TextView) findViewById(R.id.ipcall_touch_layout);
		ipcallTouchView.setOnClickListener(this);

		initIpcallLayoutParams();

		item1 = (CheckBox) findViewById(R.id.ipcall_item_1);
		item2 = (CheckBox) findViewById(R.id.ipcall_item_2);
		item3 = (CheckBox) findViewById(R.id.ipcall_item_3);
		item4 = (CheckBox) findViewById(R.id.ipcall_item_4);
		selfView = (LinearLayout) findViewById(R.id.ipcall_self);
		selfCb = (CheckBox) findViewById(R.id.ipcall_self_cb);
		selfEt = (EditText) findViewById(R.id.ipcall_self_et);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		selfView.setOnClickListener(this);

		// The stored choice goes back through initIpcallData, which saves it again; a value
		// outside 1 to 5 leaves every checkbox as it is.
		initIpcallData(MySpData.getIpcallNum(this));

		selfEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Typing saves the custom number only while option 5 is already chosen; otherwise
				// it is saved when the custom row is clicked.
				if (MySpData.getIpcallNum(MainActivity.this) == 5) {
					MySpData.setSelfIp(MainActivity.this, s.toString());
				}
			}
		});
	}

	private void initIpcallData(int key) {

		// Saved before the switch, so any value, even one outside 1 to 5, is stored.
		MySpData.setIpcallNum(this, key);

		switch (key) {
		case 1:
			setCbState(true, false, false, false, false);
			break;
		case 2:
			setCbState(false, true, false, false, false);
			break;
		case 3:
			setCbState(false, false, true, false, false);
			break;
		case 4:
			setCbState(false, false, false, true, false);
			break;
		case 5:
			// Only the custom option reloads the edit text from storage.
			selfEt.setText(MySpData.getSelfIp(this));
			setCbState(false, false, false, false, true);
			break;

		default:
			break;
		}
	}

	@Override 
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ipcall_touch_layout:
			showWhatView();
			break;
		case R.id.ipcall_back:
			showWhatView();
			break;
		case R.id.ipcall_item_1:
			initIpcallData(1);
			break;
		case R.id.ipcall_item_2:
			initIpcallData(2);
			break;
		case R.id.ipcall_item_3:
			initIpcallData(3);
			break;
		case R.id.ipcall_item_4:
			initIpcallData(4);
			break;
		case R.id.ipcall_self:
			// The custom option needs non-empty text; the text is saved first and then option 5 is
			// selected.
			if (selfEt.getText().length() > 0) {
				MySpData.setSelfIp(this, selfEt.getText() + "");
				initIpcallData(5);
			} else
				showMsg("请先输入后再选择");
			break;
		case R.id.main_item_01:
			goIntent(BigPhotoActivity.class);
			break;
		case R.id.main_item_02:
			goIntent(QueryActivity.class);
			break;
		case R.id.main_item_03:
			goIntent(HintBoxActivity.class);
			break;
		case R.id.main_item_04:
			goIntent(PicOnlineActivity.class);
			break;
		case R.id.main_item_05:
			goIntent(CallStyleActivity.class);
			break;
		case R.id.main_item_06:
			// The FloatImage animation stops before the panel slides in and is turned back on when
			// the hide animation ends.
			floatImage.setAnimAble(false);
			showWhatView();
			break;
		case R.id.main_item_07:
			goIntent(NumberActivity.class);
			break;
		case R.id.main_item_08:
			goIntent(SetupActivity.class);
			break;
		}
	}

	private void goIntent(Class c) {
		intent.setClass(this, c);
		startActivity(intent);
	}

	/*
	 * 初始化时间
	 */
	public void showTime() {
		// Only updateTimeAndDay changes views; updateTimeStr is left empty.
		timeHandler = new TimeHandler() {

			@Override
			protected void updateTimeStr(String timeStr) {

			}

			@Override
			protected void updateTimeAndDay(String timeStr, String dayStr) {
				day.setText(dayStr);
				time.setText(timeStr);
			}

		};
		timeHandler.registerTimeListener();
	}

	private void initIpcallLayoutParams() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		// A margin equal to the screen width places the panel just past the right edge, for
		// example 720 on a 720 px wide screen.
		lp.leftMargin = screenWidth;
		ipcallView.setLayoutParams(lp);
	}

	/**
	 * 显示什么界面
	 */
	private void showWhatView() {
		if (!isShowIpcall) {
			isShowIpcall = true;
			showIpcallLayoutAnim();
		} else {
			isShowIpcall = false;
			hideIpcallLayoutAnim();
		}
	}

	private void showIpcallLayoutAnim() {
		// Slides the panel left by one screen width; at the end the animation is cleared and the
		// margin set to 0, so the panel stays where the animation stopped.
		TranslateAnimation anim = new TranslateAnimation(0, -screenWidth, 0, 0);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ipcallView.setAnimation(null);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ipcallView.getLayoutParams();
				lp.leftMargin = 0;
				ipcallView.setLayoutParams(lp);
			}
		});
		ipcallView.startAnimation(anim);
	}

	private void hideIpcallLayoutAnim() {
		// Reverse slide; at the end the margin is set back to the screen width, so the panel is
		// off screen again.
		TranslateAnimation anim = new TranslateAnimation(0, screenWidth, 0, 0);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ipcallView.setAnimation(null);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ipcallView.getLayoutParams();
				lp.leftMargin = screenWidth;
				ipcallView.setLayoutParams(lp);
				floatImage.setAnimAble(true);
			}
		});
		ipcallView.startAnimation(anim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redrawn on every resume, and animation turned back on even if the panel was open at
		// pause.
		floatImage.redraw(this);
		floatImage.setAnimAble(true);		
		IntentFilter filter = new IntentFilter();     
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);     
        // Registered on each resume and paired with the unregister in onPause, so the receiver is
        // never registered twice.
        registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		floatImage.setAnimAble(false);
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		floatImage.freeBitmap();
		if (context == this) {
			context = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isShowIpcall) {
				showWhatView();
			} else {
				// Two presses within 2000 ms exit: presses at 0 and 1500 ms finish, while presses
				// at 0 and 2500 ms show the hint again. Because exitTime starts at 0, the first
				// press always shows the hint.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					showMsg("再按一次退出");
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			is = true;
		} else {
			is = super.onKeyDown(keyCode, event);
		}

		return is;
	}

	/**
	 * Each caller passes exactly one true, so only one option looks selected.
	 */
	private void setCbState(boolean is1, boolean is2, boolean is3, boolean is4, boolean isSelf) {
		item1.setChecked(is1);
		item2.setChecked(is2);
		item3.setChecked(is3);
		item4.setChecked(is4);
		selfCb.setChecked(isSelf);
	}

	private void initUpdate() {
		isShowAD = TheConnect.getInstance(this).isShowAd();
		TheConnect.getInstance(this).update(this, new IUpdateListener() {
			@Override
			public void onUpdateReturned(int code) {
				// Code 0 shows the update dialog; code 1 shows the bind dialog and a toast only
				// when binding is enabled; other codes are ignored.
				switch (code) {
				case 0:// 有更新
					TheConnect.getInstance(getApplicationContext()).showUpdateDialog(MainActivity.this);
					break;
				case 1:// 绑定
					if (TheConnect.getInstance(MainActivity.this).isBindEnable()) {
						TheConnect.getInstance(MainActivity.this).showBindDialog(MainActivity.this);
						Toast.makeText(MainActivity.this, "成功", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		});
	}

	/**
	 * 保存默认图片
	 */
	private void saveDefaultPic() {
		// Written on every launch, replacing any file of the same name in the download folder.
		File file = new File(MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH) + "默认炫图.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic);
			// JPEG at quality 80. If the file cannot be opened or written, the IOException is only
			// logged and startup goes on.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
