/*
 * Activity that shows the call screen for the current call, built from the contact and direction
 * held in static PhoneReceiver fields. onCreate publishes itself as PhoneReceiver.ac; addView then
 * inflates the layout, and init copies the contact, sets the background and builds the views for
 * the saved call style. queryContacts looks the number up asynchronously and hands the result to
 * oneservice_handle, which writes it into the hint box and the call view. The call view calls back
 * through CallReplyListener to answer, end the call, close the screen or pass the onKyReply flag
 * to SpeakerPhone.
 */
package com.selvatro.locationshow.service;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.internal.telephony.ITelephony;
import com.selvatro.locationshow.R;
import com.selvatro.locationshow.broadcastreceiver.PhoneReceiver;
import com.selvatro.locationshow.db.UserHeadHelper;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.entity.RecordItem;
import com.selvatro.locationshow.myinterface.CallReplyListener;
import com.selvatro.locationshow.ui.BaseActivity;
import com.selvatro.locationshow.ui.HintBoxActivity;
import com.selvatro.locationshow.utils.ImageManager;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.utils.SpeakerPhone;
import com.selvatro.locationshow.view.AndroidView;
import com.selvatro.locationshow.view.CallView;
import com.selvatro.locationshow.view.HintboxView;
import com.selvatro.locationshow.view.IphoneView;
import com.selvatro.locationshow.view.WinView;

import java.lang.reflect.Method;
import java.util.LinkedList;

// 不使用浮动窗口、以Activity显示的来电界面
public class OneService extends BaseActivity implements CallReplyListener {

	/**
	 * Root of the inflated layout; setBgBmp and setHintbox find their children in it, so addView
	 * must assign it before init runs.
	 */
	private View view;
	private WindowManager windowManager = null;

	/**
	 * Display size in pixels, read once in addView before init so HintboxView and the centering
	 * listener get real values.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * key comes from MySpData.getCurHintBox and picks prefix; for a key outside 1 to 4 prefix
	 * stays null and is passed on as is.
	 */
	private int key;
	private String prefix;

	private HintboxView hintbox;
	private CallView callView;
	private ContactItem mcontactitem;
	private LinearLayout dragView;
	/**
	 * lp and top are shared with the pre-draw listener, which rewrites the margins in place.
	 */
	private RelativeLayout.LayoutParams lp;
	private int top;

	private ITelephony iTelephony = null;

	private LinearLayout bgView;

	public static LinkedList<View> viewList = new LinkedList<View>();
	LinearLayout fs;
	LayoutInflater inflater;

	// Handler 显示联系人姓名
	private Handler oneservice_handle = new Handler() {
		// Receives the looked-up name. Either view may be null depending on the call style, so
		// each is checked. With big photos on, the background is set again for the contact's own
		// picture.
		public void handleMessage(android.os.Message msg) {
			if (PhoneReceiver.isShowbigpc) {
				setBgBmp();
			}
			if (hintbox != null) {
				hintbox.setName(msg.obj.toString());
			}
			if (callView != null) {
				callView.setName(msg.obj.toString());
			}
		};
	};

	Intent setthree;

	/**
	 * PhoneReceiver.ac is set before any view is built, and the layout is inflated by addView
	 * before setContentView receives it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneReceiver.ac = OneService.this;
		addView();
		setContentView(view);
	}

	/**
	 * Only finishes the activity; nothing is detached from WindowManager here.
	 */
	public void removeView() {
		this.finish();
	}

	public void addView() {
		view = LayoutInflater.from(this).inflate(R.layout.view_telephonecall, null);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		init(view);
	
	}

	public void init(View view) {
		// Works on a copy, so setName from the query changes this screen's item and not the static
		// PhoneReceiver.mcontactitem; if that is null the copy keeps ContactItem's defaults.
		mcontactitem = new ContactItem();
		if (PhoneReceiver.mcontactitem != null) {
			mcontactitem.setName(PhoneReceiver.mcontactitem.getName());
			mcontactitem.setTelephone_num(PhoneReceiver.mcontactitem
					.getTelephone_num());
			mcontactitem.setTelephone_resource(PhoneReceiver.mcontactitem
					.getTelephone_resource());
		}

		// Order matters: setBgBmp assigns bgView, which setCallStyle then hides, shows and fills.
		setBgBmp();
		setCallStyle();
	}

	// 设置背景
	private void setBgBmp() {
		bgView = (LinearLayout) view.findViewById(R.id.priview_bg);

		// With big photos on, the picture is looked up by contact name, and when no record exists
		// an empty RecordItem supplies the file name passed to ImageManager; otherwise the picture
		// from MyUtils.getCurPicUsing is used.
		if (PhoneReceiver.isShowbigpc) {
			RecordItem recorditem = UserHeadHelper.queryRecord(OneService.this,
					mcontactitem.getName());

			if (recorditem == null) {
				recorditem = new RecordItem();
			}

			Bitmap bitmap = ImageManager.getHeadImageBitmap(recorditem
					.getFilename());
			bgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			bgView.setBackgroundDrawable(new BitmapDrawable(MyUtils
					.getCurPicUsing(OneService.this)));
		}

	}

	// 设置通话样式
	private void setCallStyle() {
		// Styles 1 and 2 build the hint box plus an AndroidView, with 1 hiding the call view and
		// background and 2 showing both; styles 3 and 4 build WinView or IphoneView with no hint
		// box, and any other value leaves callView null.
		switch (MySpData.getCallStyle(OneService.this)) {
		case 1:
			setHintbox();
			callView = new AndroidView(OneService.this);
			callView.setVisibility(View.GONE);
			bgView.setVisibility(View.GONE);
			break;
		case 2:
			setHintbox();
			callView = new AndroidView(OneService.this);
			callView.setVisibility(View.VISIBLE);
			bgView.setVisibility(View.VISIBLE);
			break;
		case 3:
			// win
			callView = new WinView(OneService.this, mcontactitem);
			callView.setVisibility(View.VISIBLE);
			bgView.setVisibility(View.VISIBLE);
			break;
		case 4:
			// iphone
			callView = new IphoneView(OneService.this, mcontactitem);
			callView.setVisibility(View.VISIBLE);
			bgView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Every style except 1 attaches callView: direction 1 sets the mode to true, 0 to false,
		// and any other value keeps the mode the view was built with; then this activity receives
		// its replies and the view fills bgView.
		if (MySpData.getCallStyle(OneService.this) != 1) {
			if (PhoneReceiver.callDirection == 1) {
				callView.setCallModeView(true);

			} else if (PhoneReceiver.callDirection == 0) {
				callView.setCallModeView(false);
			}
			callView.replyListen = OneService.this;
			bgView.addView(callView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		// Runs last so every view exists before the handler can write the name.
		queryContacts();
	}

	private void setHintbox() {
		// 获取吐司的按键
		key = MySpData.getCurHintBox(OneService.this);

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
		hintbox = new HintboxView(OneService.this, screenHeight, screenWidth,
				key, prefix, mcontactitem);
		// 添加吐司控件
		View target = hintbox.getview();
		// 两种位置
		if (MySpData.getCallStyle(OneService.this) != 1) {

			// Saved position for this prefix; in style 1 this block is skipped and the box keeps
			// the layout's own position.
			int left = MySpData.getCurrentData(OneService.this, "left", prefix);
			top = MySpData.getCurrentData(OneService.this, "top", prefix);
			boolean iscenter = MySpData.getIsCenter(OneService.this, prefix);

			// lp is dragView's own params object, so the listener's later edits act on it
			// directly.
			lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();

			// 判断是否更新位置居中
			if (iscenter) {
				// 获取宽度并居中
				ViewTreeObserver vto = dragView.getViewTreeObserver();
				// The width is only known after measuring, so it is read before each draw, and the
				// box is laid out again when the margins change. Example: screen 1080, box 600 gives
				// leftMargin 240.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						int viewWidth = dragView.getMeasuredWidth();
						int leftMargin = (screenWidth - viewWidth) / 2;
						if (lp.leftMargin != leftMargin || lp.topMargin != top) {
							lp.leftMargin = leftMargin;
							lp.topMargin = top;
							dragView.requestLayout();
						}
						return true;
					}
				});
			} else {
				lp.leftMargin = left;
				lp.topMargin = top;
			}

			dragView.setLayoutParams(lp);
		}

		dragView.addView(target);
	}

	// 其他View的点击事件监听
	public void onClick(View v) {
		v.getId();
	}

	public void onYesReply() {
		// 接听电话
		// 取消计时
		callView.cancelTime();
		callView.setCallModeView(false);
		// The version is compared as a number: 2.3 (API 9) and later take the headset path, while
		// 2.2 takes the ITelephony path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 判断是否为2.3或者大于2.3
			answerIncome(); // 然后控制耳机的拔下和插入的状态来实现接听
		} else {
			// Older path: if the reflection in getTelephony failed, iTelephony is still null and
			// the exception from the call is caught and printed.
			getTelephony();
			try {
				iTelephony.answerRingingCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onNoReply() {
		// 挂断电话
		getTelephony();
		// If endCall throws, including when iTelephony is null, the method returns and the screen
		// stays open; it closes only after a successful endCall.
		try {
			iTelephony.endCall();
		} catch (Exception e) {
			return;
		}
		removeView();
	}

	public void onHideReply() {
		// 隐藏界面
		removeView();
	}

	/**
	 * The SpeakerPhone object is created only for its constructor's work and is not kept.
	 */
	public void onKyReply(boolean isky) {
		// 打开免提或关闭
		new SpeakerPhone(OneService.this, isky);
	}

	// 实例化TelephonyManager获取通话的Telephony对象
	public void getTelephony() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getITelephony is found with getDeclaredMethod and made accessible so it can be invoked
		// by reflection; if the lookup fails the method returns early, and if invoke fails
		// iTelephony keeps its previous value.
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telMgr,
					(Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 接听电话
	private void answerIncome() {
		// Sends headset-hook down and up as ordered broadcasts that only receivers holding
		// CALL_PRIVILEGED get, then a plug with state 1, another down and up, and an unplug with
		// state 0; FLAG_RECEIVER_REGISTERED_ONLY limits the plug intents to receivers registered
		// at runtime. If any step throws, the catch sends a lone key-up with no permission.
		try {
			Log.e("autoanser", "用于Android2.3及2.3以上的版本上");
			// 模拟耳机按键
			Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			intent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
			sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
			Intent intent2 = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent keyEvent1 = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			intent2.putExtra("android.intent.extra.KEY_EVENT", keyEvent1);
			sendOrderedBroadcast(intent2, "android.permission.CALL_PRIVILEGED");
			// 模拟耳机插入并摘掉耳机，接听电话
			Intent plugIntent = new Intent("android.intent.action.HEADSET_PLUG");
			plugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			plugIntent.putExtra("state", 1);
			plugIntent.putExtra("microphone", 1);
			plugIntent.putExtra("name", "Headset");
			sendOrderedBroadcast(plugIntent,
					"android.permission.CALL_PRIVILEGED");
			// 3,模拟耳机按键按下
			Intent pressIntent = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent pressEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			pressIntent.putExtra("android.intent.extra.KEY_EVENT",
					pressEvent);
			sendOrderedBroadcast(pressIntent,
					"android.permission.CALL_PRIVILEGED");
			// 4,模拟耳机按键抬起
			Intent releaseIntent = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent releaseEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			releaseIntent.putExtra("android.intent.extra.KEY_EVENT",
					releaseEvent);
			sendOrderedBroadcast(releaseIntent,
					"android.permission.CALL_PRIVILEGED");
			// 5,模拟耳机拔出
			Intent unplugIntent = new Intent("android.intent.action.HEADSET_PLUG");
			unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			unplugIntent.putExtra("state", 0);
			unplugIntent.putExtra("microphone", 1);
			unplugIntent.putExtra("name", "Headset");
			sendOrderedBroadcast(unplugIntent,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception e) { // 模拟失败
			e.printStackTrace();
			// 模拟放开接听键
			Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			mediaButtonIntent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
			sendOrderedBroadcast(mediaButtonIntent, null);
		}
	}

	// 查询联系人(根据号码查询联系人)
	private void queryContacts() {
		// The projection order fixes the column indexes used below: 0 is the display name and 2
		// the number.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// 得到联系人名称
		String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME,
				"sort_key", ContactsContract.CommonDataKinds.Phone.NUMBER };
		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(
				getContentResolver()) {
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) { // 遍历联系人
						cursor.moveToPosition(i);
						// Dashes and spaces are stripped before an exact match, so "138-0000 1111"
						// compares as "13800001111"; the loop never breaks, so the last matching
						// row sets the name, and with no match the name is unchanged.
						String phoneNum = cursor.getString(2).replace("-", "")
								.replace(" ", ""); // 电话号码
						String name = cursor.getString(0); // 联系人姓名

						if (phoneNum.equals(mcontactitem.getTelephone_num())) {
							mcontactitem.setName(name);
						}
					}
					// msg.obj starts as one fixed string and becomes the contact name unless the
					// name equals the other literal checked here; with a null or empty cursor no
					// message is sent and the views keep the name they were built with.
					Message msg = new Message();
					msg.obj = "未知用户";
					if (!mcontactitem.getName().equals("用户姓名")) {
						msg.obj = mcontactitem.getName();
					}

					oneservice_handle.sendMessage(msg);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		};
		// Token 0 and no cookie; there is no selection, so every phone row is read and filtered in
		// memory, sorted by sort_key.
		asyncQuery.startQuery(0, null, uri, projection, // 查询的列
				null, // 查询的条件
				null, // 查询条件的参数
				"sort_key COLLATE LOCALIZED asc"); // 排序
	}
}
