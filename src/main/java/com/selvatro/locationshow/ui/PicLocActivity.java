/*
 * Adds the local-image grid to the image-market screen. After the parent's onCreate, it finds the
 * grid and loading view inside locView and fills the grid through AsyncLoadLocImage. The adapter
 * gets lochandle, and message 0 on that handler reloads the whole grid, so the local files are
 * re-read rather than patched. onlAdapter is declared here for the subclass to create.
 */
package com.selvatro.locationshow.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.PicLocAdapter;
import com.selvatro.locationshow.adapter.PicOnlAdapter;
import com.selvatro.locationshow.async.AsyncLoadLocImage;

/**
 * 
 * 本地图片
 * GridView 实现本地图片的排列
 * 
 */
public class PicLocActivity extends PicMarketActivity {

	// 本地图片资源 的 操作
	private GridView locGv;
	private View locLoadView;
	private PicLocAdapter locAdapter;

	/** 线上图片的适配器（由子类 PicOnlineActivity 创建） */
	protected PicOnlAdapter onlAdapter;

	/** 删除图片或下载完成后发送消息0，重新加载本地图片 */
	protected Handler lochandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadLocImage();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLocViews();
	}

	/** 本地图片部分的操作（GridView） */
	private void initLocViews() {
		locGv = (GridView) locView.findViewById(R.id.loc_gridView);
		locLoadView = locView.findViewById(R.id.loc_load);
		locAdapter = new PicLocAdapter(this, lochandle);
		loadLocImage();
	}

	private void loadLocImage() {
		// A new task each time, because one AsyncTask instance can run only once.
		new AsyncLoadLocImage(locGv, locAdapter, locLoadView).execute();
	}

}
