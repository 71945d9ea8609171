/*
 * Reads a GBK-encoded asset named "special" into groups of number and title pairs, then lists one
 * group at a time. The six tab views pick the group by setting dataIndex, which the adapter reads
 * on every call, so a data refresh is all that changes the list. Tapping a row's call view places
 * a call to that row's number with ACTION_CALL.
 */
package com.selvatro.locationshow.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NumberActivity extends BaseActivity implements View.OnClickListener {

	private NumberAdapter adapter;

	private TextView item1, item2, item3, item4, item5, item6;

	/**
	 * Holds one List of NumberItem per group, in file order; dataIndex is the position in this
	 * list.
	 */
	private List dataList = new ArrayList();

	private ListView listView;

	/**
	 * Starts at 0, so the first group is shown until a tab is tapped.
	 */
	private int dataIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number);
		MyUtils.setTopView(this, "常用号码大全");
		// getData must run before initViews, because setting the adapter makes the list ask
		// getCount, which reads dataList.get(dataIndex).
		getData();
		initViews();
		settuijian(this);
	}

	private void initViews() {
		item1 = (TextView) findViewById(R.id.number_item1);
		item2 = (TextView) findViewById(R.id.number_item2);
		item3 = (TextView) findViewById(R.id.number_item3);
		item4 = (TextView) findViewById(R.id.number_item4);
		item5 = (TextView) findViewById(R.id.number_item5);
		item6 = (TextView) findViewById(R.id.number_item6);
		
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.number_list);
		adapter = new NumberAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Tab itemN selects group N-1; any other id leaves dataIndex unchanged but still scrolls
		// and refreshes.
		switch (v.getId()) {
		case R.id.number_item1:
			dataIndex = 0;
			break;
		case R.id.number_item2:
			dataIndex = 1;
			break;
		case R.id.number_item3:
			dataIndex = 2;
			break;
		case R.id.number_item4:
			dataIndex = 3;
			break;
		case R.id.number_item5:
			dataIndex = 4;
			break;
		case R.id.number_item6:
			dataIndex = 5;
			break;
		default:
			break;
		}
		// Scrolls to the top and then refreshes, so the list re-reads the count and rows from the
		// newly chosen group.
		listView.smoothScrollToPosition(0);
		adapter.notifyDataSetChanged();
	}

	// "*" 开头的行开始一个新分组，其余行为 "号码 名称"
	private void getData() {
		try {
			InputStream is = getAssets().open("special");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"gbk"));
			String line;
			while ((line = br.readLine()) != null) {
				// Splits on single spaces, so "12345 Name" gives the number "12345" and the title
				// "Name"; any later tokens are dropped.
				String[] data = line.split(" ");
				// A "*" line opens an empty group, and the item lines after it are added to the
				// last group.
				if (data[0].equals("*")) {
					ArrayList list = new ArrayList();
					dataList.add(list);
					continue;
				}
				NumberItem item = new NumberItem();
				item.number = data[0];
				item.title = data[1];
				((List) dataList.get(dataList.size() - 1)).add(item);
			}
			// If reading throws, the exception is printed and the groups read up to that point are
			// kept.
			br.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class NumberAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public NumberAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ((List) dataList.get(dataIndex)).size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the NumberItem; getView and the call listener look
			// the item up themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A row is inflated only when there is no recycled view, and its child views are
			// cached in the tag as a ViewHolder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.number_list_item, null);
				vh = new ViewHolder();
				vh.tv1 = (TextView) convertView
						.findViewById(R.id.number_list_item_title);
				vh.tv2 = (TextView) convertView
						.findViewById(R.id.number_list_item_num);
				vh.call = convertView
						.findViewById(R.id.number_list_item_call);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final NumberItem numberitem = (NumberItem) ((List) dataList
					.get(dataIndex)).get(position);
			vh.tv1.setText(numberitem.title);
			vh.tv2.setText(numberitem.number);
			final int itemPosition = position;
			// The listener is replaced on every bind, so a recycled row always calls its current
			// item; at click time it looks the item up again with the captured position and the
			// dataIndex in effect then.
			vh.call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final NumberItem numberitem = (NumberItem) ((List) dataList
							.get(dataIndex)).get(itemPosition);
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + numberitem.number));
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv1, tv2;
			View call;
		}

	}

	/**
	 * One line of the asset: the first token is the number and the second the title.
	 */
	class NumberItem {
		String number, title;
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
