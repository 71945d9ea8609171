/*
 * Lets the user drag a preview of one hint box style over the current background picture,
 * optionally lock it to the horizontal centre, and store its position. onCreate reads the integer
 * "key" extra to choose a MySpData prefix, builds a HintboxView preview inside dragView, and loads
 * the saved left, top and centre flag under that prefix. The left and top fields hold the
 * position: the touch listener moves and clamps them, centerReply recomputes left, and savePos
 * writes both back under the same prefix. View sizes are only known after layout, so
 * onWindowFocusChanged applies the margins and centring again, hiding the box until a delayed
 * handler message shows it. The Back key and the back button ask whether to save only after a drag
 * or a checkbox click.
 */
package com.selvatro.locationshow.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.view.HintboxView;
import com.mobclick.android.MobclickAgent;

/**
 * 悬浮框编辑页面
 */
public class HintBoxEditViewActivity extends Activity {
	private TextView name, num, resource;
	private LinearLayout dragView, bg;
	private LinearLayout tvSave, tvBack;
	private RelativeLayout hintboxeditview_bg;
	private CheckBox checkBox;
	/**
	 * changed is set on any touch-down in the drag area; changed_check flips on each checkbox
	 * click, so two clicks leave it false again.
	 */
	private boolean changed = false, changed_check = false;
	private int lastX, lastY, viewWidth, viewHeight;
	private int left = 0, top = 0, screenWidth = 0, screenHeight = 0;
	private View target;
	private boolean isCenter;
	/**
	 * Delay in milliseconds before the REFRESHUI message re-centres the box and makes it visible
	 * again.
	 */
	private static final int DELAYREFRESH = 50;
	private static final int REFRESHUI = 232;
	/**
	 * MySpData key prefix for the chosen hint box type; it stays null when key is not 1 to 4.
	 */
	private String prefix;
	private int key; // 类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_hintbox_edit_view);
		// The starting Intent must carry extras that hold "key".
		key = getIntent().getExtras().getInt("key");
		if (key == 1) {
			prefix = HintBoxActivity.SKYONE;
		} else if (key == 2) {
			prefix = HintBoxActivity.SKYTWO;
		} else if (key == 3) {
			prefix = HintBoxActivity.SYSTEM;
		} else if (key == 4) {
			prefix = HintBoxActivity.MYDIALOG;
		}
		getAllViews();
		initAllDatas();
		initViewsListener();
	}

	private void getAllViews() {
		tvSave = (LinearLayout) findViewById(R.id.hitbox_edit_save);
		tvBack = (LinearLayout) findViewById(R.id.hitbox_edit_back);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		dragView = (LinearLayout) findViewById(R.id.hintbox_visible_box);
		hintboxeditview_bg = (RelativeLayout) findViewById(R.id.hintboxeditview_bg);
		setAllViews();
	}

	private void setAllViews() {
		// Pixel sizes of the default display; they bound the drag area and feed the centring
		// formula.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// The preview is built with a new, empty ContactItem and the same prefix used for loading
		// and saving.
		target = new HintboxView(this, screenHeight, screenWidth, key, prefix, new ContactItem()).getview();

		dragView.addView(target);
	}

	/**
	 * 初始化数据
	 */
	private void initAllDatas() {
		// 背景图片
		hintboxeditview_bg.setBackgroundDrawable(new BitmapDrawable(MyUtils.getCurPicUsing(this)));

		// Saved pixel margins for this prefix, applied as layout margins in onWindowFocusChanged.
		left = MySpData.getCurrentData(this, "left", prefix);
		top = MySpData.getCurrentData(this, "top", prefix);

		isCenter = MySpData.getIsCenter(this, prefix);

		// dragView is not laid out yet, so its width is 0 here and centring uses the whole screen
		// width; onWindowFocusChanged and the delayed message repeat it once sizes are known.
		updateDragView();
	}

	/**
	 * 拖动view监听，以及保存按钮，返回按钮监听事件
	 */
	private void initViewsListener() {

		/** 居中事件 */
		checkBox.setChecked(isCenter);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changed_check = !changed_check;
				isCenter = ((CheckBox) v).isChecked();
				updateDragView();
			}
		});

		// 滑动view事件
		dragView.setOnTouchListener(new MyTouchListener(this, getResources().getDisplayMetrics()));

		// 保存按钮事件
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePos();
				finish();
			}
		});

		// 返回按钮事件
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (changed || changed_check) {
					showSaveNoteDialog();
				} else {
					finish();
				}
			}
		});
		
	}

	/**
	 * 更新悬浮框位置
	 */
	private void updateDragView() {
		// When not centred nothing changes here, because the margins are applied by the callers.
		if (isCenter) {
			centerReply();
		}
	}

	/**
	 * 居中后还原位置
	 * 
	 */
	private void centerReply() {
		viewWidth = dragView.getWidth();
		viewHeight = dragView.getHeight();
		// Only left is recomputed, and top keeps its value; for example a 480 px screen and a 200
		// px box give left 140.
		left = (screenWidth - viewWidth) / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dragView.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		dragView.setLayoutParams(lp);
	}

	/**
	 * 保存
	 */
	private void savePos() {
		// When centred, the saved left is the computed centre value, so it matches the shown
		// position.
		MySpData.saveIsCenter(this, isCenter, prefix);
		MySpData.saveCurrentData(this, "left", prefix, left);
		MySpData.saveCurrentData(this, "top", prefix, top);
		MyUtils.showMsg(this, "已保存成功 ");
	}

	/**
	 * 显示提示框
	 */
	private void showSaveNoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.note_title);
		builder.setMessage(R.string.save_note_text);
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				savePos();
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.giveup), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (changed || changed_check)) {
			showSaveNoteDialog();
			is = true;
		} else {
			is = super.onKeyDown(keyCode, event);
		}

		return is;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The box stays hidden while margins change and becomes visible in handleMessage after
		// DELAYREFRESH ms; this runs on every focus change, including when the save dialog opens
		// or closes.
		dragView.setVisibility(View.INVISIBLE);
		super.onWindowFocusChanged(hasFocus);
		viewWidth = dragView.getWidth();
		viewHeight = dragView.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dragView.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		dragView.setLayoutParams(lp);
		updateDragView();
		handler.sendEmptyMessageDelayed(REFRESHUI, DELAYREFRESH);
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

	/**
	 * Inner class: it writes fields through activity and reads viewWidth, screenWidth, isCenter
	 * and dragView from the outer instance, which here is the same object.
	 */
	class MyTouchListener implements View.OnTouchListener {
		int topH;
		HintBoxEditViewActivity activity;
		DisplayMetrics display;

		MyTouchListener(HintBoxEditViewActivity hintActivity, DisplayMetrics display) {
			this.activity = hintActivity;
			this.display = display;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				activity.changed = true;
				viewWidth = dragView.getWidth();
				viewHeight = dragView.getHeight();
				if (isCenter) {
					// 保持居中
					centerReply();
				}

				activity.lastX = (int) event.getRawX();
				activity.lastY = (int) event.getRawY();

				Rect rect = new Rect();
				// 取得可见区域，用于计算顶部状态栏高度
				Window window = activity.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				// The top of the visible frame is the status bar height, and it is taken off the
				// vertical limit during moves.
				topH = rect.top;
				break;
			case MotionEvent.ACTION_MOVE:

				// Deltas come from raw screen coordinates against the last event, for example raw
				// X 300 after 280 gives dx 20.
				int dx = (int) event.getRawX() - activity.lastX;
				int dy = (int) event.getRawY() - activity.lastY;

				activity.lastX = (int) event.getRawX();
				activity.lastY = (int) event.getRawY();

				// While centred, horizontal movement is ignored and only top changes.
				if (!isCenter) {
					// 水平移动
					activity.left = activity.left + dx;
					if (activity.left < 0)
						activity.left = 0;
					// Right-edge clamp, for example screen 480 and box 200 give a largest left of
					// 280.
					if (activity.left > screenWidth - viewWidth)
						activity.left = screenWidth - viewWidth;
				}
				// 垂直移动
				activity.top = activity.top + dy;

				if (activity.top < 0)
					activity.top = 0;
				// Bottom clamp also removes the status bar, for example screen 800, topH 38 and
				// box 150 give a largest top of 612.
				if (activity.top > screenHeight - topH - viewHeight)
					activity.top = screenHeight - topH - viewHeight;

				// New wrap-content params replace the old ones, so only the two margins carry the
				// position.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = activity.left;
				lp.topMargin = activity.top;
				activity.dragView.setLayoutParams(lp);
				break;

			case MotionEvent.ACTION_UP:
				break;
			}

			return false;
		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHUI:
				updateDragView();
				dragView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
}
