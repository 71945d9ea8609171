/*
 * Shows locally stored pictures in a grid. The picture currently chosen as default is flagged, a
 * set action saves a picture's name to preferences, and a delete action asks for confirmation
 * first. updateData must run before the adapter is attached, because all stays null until then and
 * getCount reads all.size(). A confirmed delete removes the file, sends empty message 0 to the
 * Handler passed in, removes the item from the list and redraws. Position 0 never shows delete
 * controls, and updateData puts the entry named "默认炫图" at that position when it is present.
 */
package com.selvatro.locationshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.download.WallpaperImageManager;
import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.utils.ImageManager;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片列表的适配器
 */
public class PicLocAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mLif;
	private RelativeLayout.LayoutParams mLps;
	// 背景小图
	private Bitmap bgSmall;
	/**
	 * Holds the picture name read from MySpData; each item is compared with it to decide whether
	 * to show the flag, and a set action updates it.
	 */
	public String defaultPic;
	
	private List<PicMarket> all;
	/**
	 * Gets empty message 0 after each confirmed deletion.
	 */
	private Handler lochandle;
	
	public PicLocAdapter(Context _context,Handler _lochandle) {
		context = _context;
		lochandle = _lochandle;
		mLif = LayoutInflater.from(_context);
		defaultPic = MySpData.getPicName(_context);
		setPicLps();
		setBmp();
	}
	
	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView==null){
			convertView = mLif.inflate(R.layout.picmarket_loc_item, null);
			vh = new ViewHolder();
			vh.rootView = convertView.findViewById(R.id.loc_item_layout);
			vh.picIv = (ImageView)convertView.findViewById(R.id.loc_item_iv);
			vh.flagTv = (TextView)convertView.findViewById(R.id.loc_item_flag);
			vh.picDelete = (TextView)convertView.findViewById(R.id.loc_pic_delete);
			vh.picSet = (TextView)convertView.findViewById(R.id.loc_pic_set);
			vh.locdelete_linear = (LinearLayout)convertView.findViewById(R.id.locdelete_linear);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		PicMarket pm = all.get(position);
		vh.picIv.setLayoutParams(mLps);
		vh.picIv.setImageBitmap(pm.getBmp());
		if(pm.getName().equals(defaultPic)){
			vh.flagTv.setVisibility(View.VISIBLE);
		}else{
			vh.flagTv.setVisibility(View.GONE);
		}
		// 第一项（默认图片）不可删除
		if(position == 0){
			vh.locdelete_linear.setVisibility(View.GONE);
		}else{
			vh.locdelete_linear.setVisibility(View.VISIBLE);
		}
		// New listeners are made on every bind and keep the current position, so a recycled cell
		// acts on the item it now shows.
		vh.picDelete.setOnClickListener(new DeleteOnclickListener(vh, position));
		vh.picSet.setOnClickListener(new SetOnclickListener(vh, position));
		return convertView;
	}
	
	private void setPicLps() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float d = dm.density;

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels - (int) (25 * d);

		// Takes 10dp per column off the width for three columns. Example at 1080x1920 and density
		// 3: (1080 - 90)/3 = 330 wide, and 330/1080*1845 = 563.75, which truncates to 563 high.
		int picwidth = (int) ((screenWidth - 10 * 3 * d) / 3);
		int picheight = (int) ((picwidth * 1f / screenWidth) * screenHeight);

		mLps = new RelativeLayout.LayoutParams(picwidth, picheight);
	}
	
	/**
	 * 设置背景的照片
	 */
	private void setBmp() {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inTargetDensity = new TypedValue().density;
		// Decodes the bundled default picture sampled down, so the placeholder uses less memory
		// than a full-size decode.
		op.inSampleSize = 3;
		bgSmall = BitmapFactory.decodeStream(getClass().getResourceAsStream(
				"/res/drawable-hdpi/default_pic.jpg"), null, op);
	}
	
	/**
	 * Rebuilds all from scratch on each call and loads each bitmap at once through ImageManager.
	 * "默认炫图" goes to index 0 and the rest keep the order they were listed in. A null or empty name
	 * list leaves all empty.
	 */
	public void updateData() {
		all = new ArrayList<PicMarket>();
		List<String> names_list = MyUtils.getLocImageNames();
		if(names_list !=null&&names_list.size()>0){
			for(String name:names_list){
				PicMarket pm = new PicMarket();
				pm.setName(name);
				pm.setBmp(ImageManager.getHeadImageBitmap(name));
				if(name.equals("默认炫图")){
					all.add(0, pm);
				}else{
					all.add(pm);
				}
			}
		}
	}
	
	/**
	 * Does nothing before updateData has created the list.
	 */
	public void clear() {
		if(all != null){
			all.clear();
		}
	}
	
	class ViewHolder{
		View rootView;
		ImageView picIv;
		TextView flagTv;
		LinearLayout locdelete_linear;
		TextView picDelete;
		TextView picSet;
	}
	
	class DeleteOnclickListener implements View.OnClickListener{
		private ViewHolder vh;
		private int position;
		
		public DeleteOnclickListener(ViewHolder _vh,int _position){
			vh = _vh;
			position = _position;
		}
		@Override
		public void onClick(View v) {
			
			// Uses the position saved at bind time, not the clicked view's current position.
			PicMarket image = all.get(position);
			showImageDeleteDlg(image,vh,position);
			
		}
		
	}

	class SetOnclickListener implements View.OnClickListener{
		private ViewHolder vh;
		private int position;
		
		public SetOnclickListener(ViewHolder _vh,int _position){
			vh = _vh;
			position = _position;
		}
		@Override
		public void onClick(View v) {
			
			PicMarket image = all.get(position);
			String name = image.getName();
			// Saves the name, then reads it back so defaultPic matches what was stored; the redraw
			// then moves the flag.
			MySpData.setPicName(context, name);
			defaultPic = MySpData.getPicName(context);
			notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Holds the position of the last delete dialog that was opened; any confirm removes this
	 * index, and each new dialog overwrites it.
	 */
	private int mposition;
	/**
	 * 以弹窗的形式给出删除警告消息
	 */
	public void showImageDeleteDlg(final PicMarket image,ViewHolder _vh,int position) {
		mposition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("警告");
		builder.setMessage("确定删除\"" + image.getName() + "\"？\n同时本地文件也将被删除！");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item is removed from the list and the handler is told even when File.delete
				// returns false.
				File f= new File(WallpaperImageManager.getImageFilePath(image));
		        f.delete();
		        lochandle.sendEmptyMessage(0);
		        all.remove(mposition);
		        notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
