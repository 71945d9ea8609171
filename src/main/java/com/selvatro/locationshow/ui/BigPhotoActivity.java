/*
 * Shows the device's phone-number contacts in a grid and opens PreviewActivity in "bigphoto" mode
 * for the tapped contact. onCreate binds the views, starts an asynchronous contacts query and
 * attaches the listeners. The adapter exists only after the query callback has filled the contacts
 * list, so the scroll and letter listeners check it for null first. Scrolling the grid and
 * touching the letter bar both show an overlay letter and call setblue on the matching letter
 * index. A Handler message hides the overlay 500 ms after the last update.
 */
package com.selvatro.locationshow.ui;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.BigPhotoAdapter;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.widget.MyLetterListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 大头贴功能
 * **/
public class BigPhotoActivity extends BaseActivity {
	private GridView gridView;
	private MyLetterListView letterView;
	private Handler handler;
	private TextView letterTv;
	private BigPhotoAdapter adapter;
	/**
	 * Null until the query returns rows; item clicks index into it by grid position, and the
	 * adapter is built from this same list.
	 */
	private List<ContactItem> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigphoto);

		MyUtils.setTopView(this, "大头贴设置");

		initViews();

		queryContacts();

		setListener();// 建立监听机制
		
		settuijian(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// On first start this runs before the query finishes, so adapter can still be null here;
		// on later resumes the record list is emptied and the grid is notified to redraw.
		if (adapter != null) {
			adapter.getrecord_list().clear();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.bigphoto_gridView);
		letterView = (MyLetterListView) findViewById(R.id.bigphoto_letterView);
		letterTv = (TextView) findViewById(R.id.bigphoto_overlay);

		// Every message hides the overlay whatever its code; senders use code 0 so that
		// removeMessages(0) can cancel a pending hide.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				letterTv.setVisibility(View.GONE);
			}
		};
	}

	/** 查询联系人信息，存入列表后设置adapter */
	private void queryContacts() {
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// 查询的字段
		String[] projection = { 
				"display_name", "sort_key", "data1" };
		// 按照sort_key升序查詢
		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				// A null or empty cursor leaves contacts and adapter null, so the grid stays empty
				// and the listeners return early.
				if (cursor != null && cursor.getCount() > 0) {
					contacts = new ArrayList<ContactItem>();
					cursor.moveToFirst();
					// Each row becomes one ContactItem, read by column index in projection order
					// (name, sort key, number), keeping the query's sort_key order.
					for (int i = 0; i < cursor.getCount(); i++) {
						ContactItem contactitem = new ContactItem();
						cursor.moveToPosition(i);
						contactitem.setName(cursor.getString(0));
						contactitem.setSortKey(cursor.getString(1));
						// Underscores and spaces are stripped from the number, e.g. "138
						// 0013_8000" becomes "13800138000".
						contactitem.setTelephone_num(
								cursor.getString(2).replaceAll("_", "").replaceAll(" ", "")
								);
						contacts.add(contactitem);
					}
					setAdapter(contacts);
					cursor.close();
				} else {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}

			}

		};
		// Sorting by sort_key with localized collation keeps the grid order in line with the
		// letter sections.
		asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	/** 设置GridView的adapter */
	private void setAdapter(List<ContactItem> contacts) {
		adapter = new BigPhotoAdapter(this, contacts);
		gridView.setAdapter(adapter);
	}

	/** 设置监听机制 */
	private void setListener() {
		letterView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());// MyLetterListView的监听方法
		gridView.setOnScrollListener(new ListScrollerListener());// GridView的滑动监听方法
		gridView.setOnItemClickListener(new ItemClickListener());// 列表项的点击监听

	}

	/** 列表项的点击监听 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// arg2 is the grid position, which is the same index in contacts.
			goIntent(PreviewActivity.class, contacts.get(arg2));
		}

	}

	/** GridView的滑动监听 */
	class ListScrollerListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (visibleItemCount == 0) {
				return;
			}
			if (adapter == null)
				return;
			// The first visible item's sort key picks the section: getAlphaForString maps it to an
			// alphaIndexer key, whose value indexes sections.
			String sortStr = ((ContactItem) view.getAdapter().getItem(firstVisibleItem)).getSortKey();

			String alpha = adapter.getAlphaForString(sortStr);

			int index = adapter.alphaIndexer.get(alpha);
			letterTv.setText(adapter.sections[index]);
			letterTv.setVisibility(View.VISIBLE);

			for (int i = 0; i < letterView.letters.length; i++) {
				if (adapter.sections[index].equals(letterView.letters[i])) {
					letterView.setblue(i);
				}
			}

			// Removing the pending hide before posting a new one restarts the 500 ms delay, so the
			// overlay stays up while scrolling continues.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 500);

		}

	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(int action, final String s) {
			// Letters with no alphaIndexer entry are ignored; otherwise the same index serves as
			// the grid position to select and as the index into sections.
			if (adapter != null && adapter.alphaIndexer.get(s) != null) {
				int index = adapter.alphaIndexer.get(s).intValue();
				gridView.setSelection(index);
				letterTv.setText(adapter.sections[index]);
				letterTv.setVisibility(View.VISIBLE);
				for (int i = 0; i < letterView.letters.length; i++) {

					if (adapter.sections[index].equals(letterView.letters[i])) {
						letterView.setblue(i);
					}
				}
			}
			// The hide is scheduled only when the finger lifts, so the overlay stays visible
			// through a drag.
			if (action == MotionEvent.ACTION_UP) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	/**
	 * The extras carry the mode string "bigphoto", the contact as a Serializable and flag 1.
	 */
	private void goIntent(java.lang.Class c, ContactItem contactItem) {
		Intent intent = new Intent();
		intent.setClass(this, c);
		Bundle bundle = new Bundle();
		bundle.putString("pv_mode", "bigphoto");
		bundle.putSerializable("contacts", contactItem);
		bundle.putInt("flag", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
