package com.selvatro.locationshow.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.PicOnlAdapter;
import com.selvatro.locationshow.async.AsyncLoadOnlImage;
import com.selvatro.locationshow.download.ImageService;
import com.selvatro.locationshow.download.Tools;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 线上图片
 * GridView 实现线上图片的排列
 * 
 */
public class PicOnlineActivity extends PicLocActivity {

	/**
	 * Set in every onCreate and cleared when that instance is destroyed, so getInstance returns
	 * the live instance, or null when there is none.
	 */
	private static PicOnlineActivity appInstance;

	// 线上图片资源 的 操作
	private GridView onlGv;
	private View onlLoadView;

	/**
	 * Sort order passed to the image loader.
	 */
	public static int TYPE_LATEST = 1;
	public static int TYPE_HOTTEST = 2;
	private int type = TYPE_LATEST; 	//排序方式
	/**
	 * The next page to ask for. Starts at 1 and grows by one with each page that loads. Each page
	 * holds count items.
	 */
	private int page = 1;					//页码
	private int count = 12;				//每页数量
	private boolean isLoading = false;
	
	public ImageService mImageService;
	public ConcurrentHashMap<Integer, PicMarket> downloadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadList = new ConcurrentHashMap<Integer, PicMarket>(4); // 初始容量为4
		appInstance = this;

		initOnlineViews();
	}

	public static PicOnlineActivity getInstance() {
		return appInstance;
	}

	public void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
	}


	/**
	 * Starts one asynchronous load of the given page, with count items in the given order, into
	 * the grid. The page counter moves on only when the load succeeds.
	 */
	private void loadOnlImage(int type, int page, int count) {
		isLoading = true;
		new AsyncLoadOnlImage(onlGv, onlAdapter, onlLoadView, type, page, count) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				isLoading = false;
				if (result) {
					PicOnlineActivity.this.page++;
				}
			}
		}.execute();
	}

	/*****************************************************************************/
	/* 线上图片部分 */
	/*****************************************************************************/

	/** 线上图片部分的操作（GridView） */
	private void initOnlineViews() {
		onlGv = (GridView) onlineView.findViewById(R.id.online_gridView);
		onlLoadView = onlineView.findViewById(R.id.online_footer_view);
		// onlAdapter and lochandle come from the superclass.
		onlAdapter = new PicOnlAdapter(this, lochandle);

		// The first page is requested only when connected or when Wi-Fi is on. Otherwise a message
		// is shown, though scrolling to the end still requests pages.
		if (Tools.isConnect(this) || Tools.isWifiEnabled(this)) {
			loadOnlImage(type, page, count);
		} else {
			MyUtils.showMsg(this, "请打开网络连接以便图片的下载");
		}
		
		// 滑动到底部时加载下一页
		onlGv.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Fires only when scrolling stops with the last item visible and no page is
						// loading. With 12 per page, resting on item 11 after page 1 asks for page
						// 2; after a failed load the same page is asked for again.
						if (scrollState == SCROLL_STATE_IDLE && !isLoading
								&& view.getLastVisiblePosition() == view.getCount() - 1) {
							loadOnlImage(type, page, count);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});

		// 点击浏览大图
		onlGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int arg2, long arg3) {
						// Preview in picmarket mode reads pic_url and looks the bitmap up in the
						// image cache. flag 1 puts the call view in call mode.
						ContactItem contactItem = new ContactItem();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString(PreviewActivity.PV_MODE, PreviewActivity.PV_PICMARKET);
						bundle.putSerializable("contacts",contactItem);
						bundle.putString("pic_url",((PicMarket) parent.getAdapter().getItem(arg2)).getBmp_url());
						bundle.putInt("flag", 1);
						intent.putExtras(bundle);
						intent.setClass(PicOnlineActivity.this, PreviewActivity.class);
						startActivity(intent);
					}
				});
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder must be cast to ImageServerBinder to reach the service, which is then
			// handed to the adapter.
			mImageService = ((ImageService.ImageServerBinder) service).getService(); // 一定要强制转化一下
			onlAdapter.setService(mImageService);
		}
		public void onServiceDisconnected(ComponentName className) {
			mImageService = null;
		}
	};

	void doBindService() {
		bindService(new Intent(PicOnlineActivity.this, ImageService.class),
				mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * mImageService is still null if the connection never completed, so the listener is cleared
	 * only when it exists.
	 */
	void doUnbindService() {
		if (mImageService != null) {
			mImageService.setImageDownloadListener(null);
		}

		unbindService(mConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appInstance == this) {
			appInstance = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
		 // Binding follows the visible lifetime. Each unbind here pairs with the bind made in
		 // onResume.
		 doUnbindService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doBindService();
	}

}
