/*
 * Loads local picture data off the UI thread and then shows it in a grid. onPreExecute empties the
 * adapter and shows the loading view, doInBackground fills the adapter through updateData, and
 * onPostExecute hides the loading view and attaches the adapter to the grid. The grid therefore
 * gets the adapter only after updateData has run.
 */
package com.selvatro.locationshow.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.selvatro.locationshow.adapter.PicLocAdapter;

public class AsyncLoadLocImage extends AsyncTask<Void, Void, Void>{

	private GridView locGv;
	private PicLocAdapter locAdapter;
	private View locLoadView;
	
	public AsyncLoadLocImage(GridView _locGv, PicLocAdapter _locAdapter, View _locLoadView){
		locGv = _locGv;
		locAdapter = _locAdapter;
		locLoadView = _locLoadView;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//在异步加载之前要清除掉
		locAdapter.clear();
		locLoadView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		locAdapter.updateData();	
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);	
		
		//隐藏下部加载界面
		locLoadView.setVisibility(View.GONE);
		//更新UI
		locGv.setAdapter(locAdapter);
		
	}

	
	
}
