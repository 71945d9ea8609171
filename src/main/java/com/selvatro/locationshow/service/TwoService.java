/*
 * Shows the hint box alone as a floating window above other apps, through one shared instance from
 * createService. addView inflates the call layout with its background hidden, and init copies the
 * contact from PhoneReceiver, builds the hint box and starts the contact query; the window is then
 * placed at the saved left and top for the chosen prefix. Views added to WindowManager are tracked
 * in the static viewList and removeView detaches them, while the query's result reaches the hint
 * box through twoservice_handle.
 */
package com.selvatro.locationshow.service;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.broadcastreceiver.PhoneReceiver;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.ui.HintBoxActivity;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.view.HintboxView;

import java.util.LinkedList;

// 以浮动窗口显示吐司的service
public class TwoService {

	/**
	 * Created on the first createService call; later calls return it and ignore their context.
	 */
	private static TwoService mService;
	private Context mcontext;

	private View view;// 总布局
	private WindowManager windowManager = null;
	WindowManager.LayoutParams wmParams;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private int key;
	private String prefix;

	private HintboxView hintbox;
	private ContactItem mcontactitem;
	private LinearLayout dragView;

	/**
	 * Views currently added to WindowManager; every access synchronizes on the list.
	 */
	public static LinkedList<View> viewList = new LinkedList<View>();
	LinearLayout fs;
	LayoutInflater inflater;

	// Handler 显示联系人姓名
	private Handler twoservice_handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (hintbox != null) {
				hintbox.setName(msg.obj.toString());
			}
		};
	};

	Intent setthree;

	/**
	 * mcontext stays null here, and addView and removeView dereference it, so working instances
	 * come from createService.
	 */
	public TwoService() {

	}

	private TwoService(Context context) {
		// The application context lives as long as the process, unlike the caller's context.
		mcontext = context.getApplicationContext();
	}

	public static TwoService createService(Context context) {
		if (mService == null) {
			mService = new TwoService(context);
		}
		return mService;
	}

	public void removeView() {
		windowManager = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		synchronized (viewList) {
			View queuedView = viewList.poll();
			// If a removal throws, the loop stops; that view has already been polled off the list,
			// and the rest stay queued.
			while (queuedView != null) {
				try {
					windowManager.removeView(queuedView);
					queuedView = viewList.poll();
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	public void addView() {
		view = LayoutInflater.from(mcontext).inflate(
				R.layout.view_telephonecall, null);

		LinearLayout priview_bg = (LinearLayout) view
				.findViewById(R.id.priview_bg);
		// Only the hint box part of the layout shows in the floating window.
		priview_bg.setVisibility(View.GONE);

		windowManager = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// init must run first: it sets prefix, which the left and top lookups below use.
		init(view);

		synchronized (viewList) {
			// This thread already holds the lock, so the nested synchronized block in removeView
			// proceeds; any earlier floating view is detached before the new one is recorded.
			removeView();
			viewList.add(view);

			wmParams = new WindowManager.LayoutParams();
			// TYPE_PHONE places the window above applications; not focusable sends key input
			// elsewhere, and not touch modal lets touches outside it reach the windows behind.
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// LEFT|TOP gravity makes x and y offsets from the top-left corner, matching the saved
			// left and top.
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			int left = MySpData
					.getCurrentData(mcontext, "left", prefix);
			int top = MySpData.getCurrentData(mcontext, "top", prefix);
			wmParams.x = left;
			wmParams.y = top;
		}

		try {
			// If adding fails the error is printed and the view stays in viewList.
			windowManager.addView(view, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init(View view) {
		mcontactitem = new ContactItem();
		if (PhoneReceiver.mcontactitem != null) {
			mcontactitem.setName(PhoneReceiver.mcontactitem.getName());
			mcontactitem.setTelephone_num(PhoneReceiver.mcontactitem
					.getTelephone_num());
			mcontactitem.setTelephone_resource(PhoneReceiver.mcontactitem
					.getTelephone_resource());
		}
		setHintbox();
		queryContacts();
	}

	private void setHintbox() {
		// 获取吐司的按键
		key = MySpData.getCurHintBox(mcontext);

		// 获取吐司显示的spdata位置
		if (key == 1) {
			prefix = HintBoxActivity.SKYONE;
		} else if (key == 2) {
			prefix = HintBoxActivity.SKYTWO;
		} else if (key == 3) {
			prefix = HintBoxActivity.SYSTEM;
		} else if (key == 4) {
			prefix = HintBoxActivity.MYDIALOG;
		}

		dragView = (LinearLayout) view.findViewById(R.id.hintbox_visible_box);
		hintbox = new HintboxView(mcontext, screenHeight, screenWidth, key,
				prefix, mcontactitem);
		// 添加吐司控件
		View target = hintbox.getview();
		dragView.addView(target);

		// wmParams does not exist yet when this runs; the listener reads it only at draw time,
		// after addView has created it. Each pre-draw sets x from the measured width and re-adds
		// the window, so for a 720 screen and a 400 box x is 160.
		boolean iscenter = MySpData.getIsCenter(mcontext, prefix);
		// 判断是否更新位置居中
		if (iscenter) {
			final ViewTreeObserver vto = dragView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					int viewWidth = dragView.getMeasuredWidth();
					wmParams.x = (screenWidth - viewWidth) / 2;
					windowManager.removeView(view);
					windowManager.addView(view, wmParams);
					return true;
				}
			});

		}

	}

	// 其他View的点击事件监听
	public void onClick(View v) {
		v.getId();

	}

	// 查询联系人(根据号码查询联系人)
	private void queryContacts() {
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// 得到联系人名称
		String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME,
				"sort_key", ContactsContract.CommonDataKinds.Phone.NUMBER };
		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(
				mcontext.getContentResolver()) {
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				// Same matching as the activity version: normalized numbers, last match wins, and
				// the fixed string is replaced unless the name equals the other literal; this
				// handler updates only the hint box.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) { // 遍历联系人
						cursor.moveToPosition(i);
						String phoneNum = cursor.getString(2).replace("-", "")
								.replace(" ", ""); // 电话号码
						String name = cursor.getString(0); // 联系人姓名

						if (phoneNum.equals(mcontactitem.getTelephone_num())) {
							mcontactitem.setName(name);
						}
					}
					Message msg = new Message();
					msg.obj = "未知用户";
					if (!mcontactitem.getName().equals("用户姓名")) {
						msg.obj = mcontactitem.getName();
					}

					twoservice_handle.sendMessage(msg);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		};
		asyncQuery.startQuery(0, null, uri, projection, // 查询的列
				null, // 查询的条件
				null, // 查询条件的参数
				"sort_key COLLATE LOCALIZED asc"); // 排序
	}
}
