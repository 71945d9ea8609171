/*
 * Lets the user pick phone numbers from contacts, messages and the call log, and sends the picked
 * entries to UpdateErrorService. Three background threads load the lists, one per source. Each
 * thread posts its result to the main-thread handler, which fills the page's list, hides its
 * spinner and sets its done flag. When all three flags are set, GETALLEND dismisses the
 * first-launch dialog that FIRSTIN may have shown. Taps and select-all keep totalCount up to date,
 * and the confirm button acts only when that count is above zero.
 */
package com.selvatro.locationshow.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.NumberAdapter;
import com.selvatro.locationshow.adapter.WelcomePagerAdapter;
import com.selvatro.locationshow.entity.UpdateErrorInfo;
import com.selvatro.locationshow.service.UpdateErrorService;
import com.selvatro.locationshow.utils.LocalUtil;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.NumberInfo;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends BaseActivity {
	private ViewGroup layoutTitle;
	private TextView tvBack;					//返回
	private Button buttonYes;					//选择反馈出错电话
	private ViewPager viewpager;
	/**
	 * The three pages in the order contacts, messages, call log; a page's index here matches its
	 * pager position and the index of its tab in layoutTitle.
	 */
	private List<View> views = new ArrayList<View>();
	private WelcomePagerAdapter vpAdapter;
	
	private CheckBox cbSelectAll;				//全选按钮
	private View viewContactor;
	private View viewMessage;
	private View viewCalllog;
	private ListView lvContactor;
	private List<NumberInfo> contactorInfos;
	private NumberAdapter contactorAdapter;
	private ListView lvMessage;
	private List<NumberInfo> messageInfos;
	private NumberAdapter messageAdapter;
	private ListView lvCalllog;
	private List<NumberInfo> calllogInfos;
	private NumberAdapter calllogAdapter;

	private ProgressBar pbContactor;
	private ProgressBar pbMessage;
	private ProgressBar pbCalllog;
	
	private ProgressDialog pDialog;

	/**
	 * Each flag is reset when a load starts and set on the main thread when its end message
	 * arrives; all three true means every load is finished.
	 */
	private boolean isContactorEnd = false;
	private boolean isMessageEnd = false;
	private boolean isCalllogEnd = false;
	private boolean isAllSelected = false;
	/**
	 * Tapping an item adds or subtracts one; select-all recomputes it from the list sizes in
	 * updateSelectedAll.
	 */
	private int totalCount = 0;						//选中的总数量
	/**
	 * Message codes the handler switches on; the load codes carry the worker's result list in
	 * msg.obj.
	 */
	private static final int GETCONTACTOREND = 431;
	private static final int GETMESSAGEEND = 432;
	private static final int GETCALLLOGEND = 433;
	private static final int GETALLEND = 434;
	private static final int FIRSTIN = 435;
	private static final int UPDATEERROREND = 436;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs there; worker threads post to it, and only this thread touches the lists
	 * and adapters.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETCONTACTOREND:
				// A null result is skipped, but the load is still marked finished.
				if(msg.obj != null) {
					contactorInfos.addAll((List<NumberInfo>) msg.obj);
				}
				pbContactor.setVisibility(View.GONE);
				contactorAdapter.notifyDataSetChanged();
				isContactorEnd = true;
				// The same check follows each load, so whichever load arrives last sends
				// GETALLEND. For example, if messages and the call log finish first, the contacts
				// message is the one that finds all three flags true.
				if(isContactorEnd && isMessageEnd && isCalllogEnd) {
					handler.sendEmptyMessage(GETALLEND);
				}
				break;
			case GETMESSAGEEND:
				if(msg.obj != null) {
					messageInfos.addAll((List<NumberInfo>) msg.obj);
				}
				pbMessage.setVisibility(View.GONE);
				messageAdapter.notifyDataSetChanged();
				isMessageEnd = true;
				if(isContactorEnd && isMessageEnd && isCalllogEnd) {
					handler.sendEmptyMessage(GETALLEND);
				}
				break;
			case GETCALLLOGEND:
				if(msg.obj != null) {
					calllogInfos.addAll((List<NumberInfo>) msg.obj);
				}
				pbCalllog.setVisibility(View.GONE);
				calllogAdapter.notifyDataSetChanged();
				isCalllogEnd = true;
				if(isContactorEnd && isMessageEnd && isCalllogEnd) {
					handler.sendEmptyMessage(GETALLEND);
				}
				break;
			case GETALLEND:
				// A dialog exists only if FIRSTIN showed one; clearing the field makes a later
				// dismiss a no-op.
				if(pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				break;
			case FIRSTIN:
				// The flag is cleared on the first launch recorded in preferences. The dialog is
				// shown then only while a load is still running, as GETALLEND alone dismisses it.
				if(MySpData.getIsFirstIn(ChooseActivity.this)) {
					if(!(isContactorEnd && isMessageEnd && isCalllogEnd)) {
						pDialog = ProgressDialog.show(ChooseActivity.this, null, "首次加载，请耐心等待...");
					}
					// The flag is saved as false even when no dialog was shown because every load
					// had already finished.
					MySpData.saveIsFirstIn(ChooseActivity.this, false);
				}
				
				break;
			case UPDATEERROREND:
				if(pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				contactorAdapter.notifyDataSetChanged();
				messageAdapter.notifyDataSetChanged();
				calllogAdapter.notifyDataSetChanged();
				showToast("处理完成，感谢您的反馈");
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose);
		// getViews must run first, since the loaders use the list views and progress bars, and the
		// select-all listener set in initListeners uses the adapters that initDatas creates.
		getViews();
		initDatas();
		initListeners();
		settuijian(this);
	}
	
	private void getViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		
		layoutTitle = (ViewGroup)findViewById(R.id.layout_title);
		tvBack = (TextView) findViewById(R.id.tv_back);
		buttonYes = (Button) findViewById(R.id.button_yes);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		cbSelectAll = (CheckBox) findViewById(R.id.imgv_selectall);
		// Inflated with no parent; WelcomePagerAdapter gets the views through the list and places
		// them in the pager.
		viewContactor = inflater.inflate(R.layout.layout_contactor, null);
		viewMessage = inflater.inflate(R.layout.layout_message, null);
		viewCalllog = inflater.inflate(R.layout.layout_calllog, null);
		views.add(viewContactor);
		views.add(viewMessage);
		views.add(viewCalllog);
		vpAdapter = new WelcomePagerAdapter(views);
		viewpager.setAdapter(vpAdapter);
		
		// Every page layout reuses the ids lv and pb_loading, so each lookup goes through its own
		// page view rather than the activity.
		lvContactor = (ListView) viewContactor.findViewById(R.id.lv);
		lvMessage = (ListView) viewMessage.findViewById(R.id.lv);
		lvCalllog = (ListView) viewCalllog.findViewById(R.id.lv);
		pbContactor = (ProgressBar) viewContactor.findViewById(R.id.pb_loading);
		pbMessage = (ProgressBar) viewMessage.findViewById(R.id.pb_loading);
		pbCalllog = (ProgressBar) viewCalllog.findViewById(R.id.pb_loading);
		
	}

	private void initDatas() {
		updateTitle(0);
		// The 100 ms delay means the first-launch dialog appears only if some load is still
		// running at that point.
		handler.sendEmptyMessageDelayed(FIRSTIN, 100);
		getContactors();
		getMessages();
		getCalllogs();
		// With isAllSelected still false, this sets totalCount to 0.
		updateSelectedAll();
	}

	private void initListeners() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateTitle(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every entry in all three lists takes the checkbox state, and the total is then
				// recomputed. For example, with 10 contacts, 5 messages and 3 call-log entries,
				// checking gives 18 and unchecking gives 0.
				isAllSelected = isChecked;
				for (int i = 0; contactorInfos != null && i < contactorInfos.size(); i++) {
					contactorInfos.get(i).setSelected(isAllSelected);
				}
				for (int i = 0; messageInfos != null && i < messageInfos.size(); i++) {
					messageInfos.get(i).setSelected(isAllSelected);
				}
				for (int i = 0; calllogInfos != null && i < calllogInfos.size(); i++) {
					calllogInfos.get(i).setSelected(isAllSelected);
				}
				contactorAdapter.notifyDataSetChanged();
				messageAdapter.notifyDataSetChanged();
				calllogAdapter.notifyDataSetChanged();
				updateSelectedAll();
			}
		});
		
		lvContactor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes the list directly, because the adapter wraps this same list
				// object.
				contactorInfos.get(arg2).setSelected(!contactorInfos.get(arg2).isSelected());
				contactorAdapter.notifyDataSetChanged();
				if(contactorInfos.get(arg2).isSelected()) {
					totalCount++;
				} else {
					totalCount--;
				}
			}
		});
		
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				messageInfos.get(arg2).setSelected(!messageInfos.get(arg2).isSelected());
				messageAdapter.notifyDataSetChanged();
				if(messageInfos.get(arg2).isSelected()) {
					totalCount++;
				} else {
					totalCount--;
				}
			}
		});
		
		lvCalllog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				calllogInfos.get(arg2).setSelected(!calllogInfos.get(arg2).isSelected());
				calllogAdapter.notifyDataSetChanged();
				if(calllogInfos.get(arg2).isSelected()) {
					totalCount++;
				} else {
					totalCount--;
				}
			}
		});
		
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count at or below zero is reset to 0 and nothing is sent.
				if(totalCount <= 0) {
					totalCount = 0;
					showToast("未选中任何条目");
				} else {
					doUpdateError();
				} 
			}
		});
	}
	
	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Gathers the selected entries in the order contacts, messages, call log. It wraps them in an
	 * UpdateErrorInfo passed as a Serializable extra under "UpdateErrorInfo". It then starts the
	 * service and finishes the activity, so the service does the work after this screen is gone.
	 */
	private void doUpdateError() {
		showToast("感谢您的反馈，正在处理...");
		List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
		for (int i = 0; contactorInfos != null && i < contactorInfos.size(); i++) {
			if(contactorInfos.get(i).isSelected()) {
				numberInfos.add(contactorInfos.get(i));
			}
		}

		for (int i = 0; messageInfos != null && i < messageInfos.size(); i++) {
			if(messageInfos.get(i).isSelected()) {
				numberInfos.add(messageInfos.get(i));
			}
		}

		for (int i = 0; calllogInfos != null && i < calllogInfos.size(); i++) {
			if(calllogInfos.get(i).isSelected()) {
				numberInfos.add(calllogInfos.get(i));
			}
		}
		
		UpdateErrorInfo updateErrorInfo = new UpdateErrorInfo();
		updateErrorInfo.setNumberInfos(numberInfos);
		
		Intent intent = new Intent();
		intent.setClass(ChooseActivity.this, UpdateErrorService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("UpdateErrorInfo", updateErrorInfo);
		intent.putExtras(bundle);
		startService(intent);
		finish();
	}
	
	/**
	 * The list and adapter are replaced before the thread starts. The worker hands its result to
	 * the handler, which adds it to the list this adapter holds on the main thread. A null result
	 * leaves the list empty, but the end message is still sent, so the progress bar hides and the
	 * flag is set.
	 */
	private void getContactors() {
		isContactorEnd = false;
		pbContactor.setVisibility(View.VISIBLE);
		contactorInfos = new ArrayList<NumberInfo>();
		contactorAdapter = new NumberAdapter(ChooseActivity.this, contactorInfos);
		lvContactor.setAdapter(contactorAdapter);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NumberInfo> numberInfos = LocalUtil.getNumbersFromContactor(ChooseActivity.this);
				handler.obtainMessage(GETCONTACTOREND, numberInfos).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Follows the same pattern as getContactors for the message source: it swaps in a fresh list
	 * and adapter, then a worker posts GETMESSAGEEND.
	 */
	private void getMessages() {
		isMessageEnd = false;
		pbMessage.setVisibility(View.VISIBLE);
		messageInfos = new ArrayList<NumberInfo>();
		messageAdapter = new NumberAdapter(ChooseActivity.this, messageInfos);
		lvMessage.setAdapter(messageAdapter);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NumberInfo> numberInfos = LocalUtil.getNumbersFromMessage(ChooseActivity.this);
				handler.obtainMessage(GETMESSAGEEND, numberInfos).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Follows the same pattern for the call log, posting GETCALLLOGEND when its worker ends.
	 */
	private void getCalllogs() {
		isCalllogEnd = false;
		pbCalllog.setVisibility(View.VISIBLE);
		calllogInfos = new ArrayList<NumberInfo>();
		calllogAdapter = new NumberAdapter(ChooseActivity.this, calllogInfos);
		lvCalllog.setAdapter(calllogAdapter);

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NumberInfo> numberInfos = LocalUtil.getNumbersFromCalllog(ChooseActivity.this);
				handler.obtainMessage(GETCALLLOGEND, numberInfos).sendToTarget();
			}
		}).start();
		
	}
	
	/**
	 * Each child of layoutTitle is cast to TextView. The tab at index id gets the bar background,
	 * and the others become transparent. Each call also re-attaches click listeners that move the
	 * pager to that tab's page.
	 */
	private void updateTitle(int id) {
		for (int i = 0; i < layoutTitle.getChildCount(); i++) {
			TextView tv = (TextView) layoutTitle.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.black_7f000000));
			if(i == id) {
				tv.setBackgroundResource(R.drawable.top_bar_bg);
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewpager.setCurrentItem(index);
				}
			});
		}
	}
	
	/**
	 * With select-all on, the count is the sum of the list sizes, skipping null lists; with it
	 * off, the count is 0.
	 */
	private void updateSelectedAll() {
		if(isAllSelected) {
			if(contactorInfos != null) {
				totalCount = contactorInfos.size();
			}
			if(messageInfos != null) {
				totalCount += messageInfos.size();
			}
			if(calllogInfos != null) {
				totalCount += calllogInfos.size();
			}
		} else {
			totalCount = 0;
		}
	}
	
	/**
	 * Reports resume and pause to MobclickAgent for session tracking.
	 */
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
