package com.selvatro.locationshow.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.selvatro.locationshow.adapter.PicOnlAdapter;

/**
 * Fetches one page of online pictures. The Boolean from GetHttpMessage reaches onPostExecute;
 * PicOnlineActivity reads it there to move its page counter on.
 */
public class AsyncLoadOnlImage extends AsyncTask<Void, Void, Boolean>{

	private GridView onlGv;
	private PicOnlAdapter onlAdapter;
	private View onlLoadView;
	private int page ;  //页数
	private int count ; //每页数量
	private int type ;
	
	public AsyncLoadOnlImage(GridView _onlGv, PicOnlAdapter _onlAdapter, View _onlLoadView, int _type, int _page , int _count){
		onlGv = _onlGv;
		onlAdapter = _onlAdapter;
		onlLoadView = _onlLoadView;
		type = _type;
		page = _page;
		count = _count;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		onlLoadView.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		//http消息请求获取数据
		
		return onlAdapter.GetHttpMessage(type, page, count);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);	
		
		// The loading view is hidden whether or not the request succeeded.
		onlLoadView.setVisibility(View.GONE);
		
		//第一页重新设置适配器，其余页刷新数据
		if(page == 1){
			onlGv.setAdapter(onlAdapter);
		}
		else{
			onlAdapter.notifyDataSetChanged();
		}
		
	}

}
