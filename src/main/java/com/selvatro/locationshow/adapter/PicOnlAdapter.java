/*
 * Shows an online picture catalog in a grid. GetHttpMessage fetches one page as a JSON array and
 * appends each object as a PicMarket. getView draws each picture from an image cache, or shows the
 * default bitmap while it starts a load in the background. Each cell's button reads "下载" or "删除"
 * depending on whether the wallpaper file exists at WallpaperImageManager's path. Downloads go
 * through the ImageService given to setService, and its listener writes a percentage onto the
 * button. Deletes ask for confirmation first. The Handler from the constructor gets empty message
 * 0 after each finished download and each confirmed deletion.
 */
package com.selvatro.locationshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.download.CacheImageManager;
import com.selvatro.locationshow.download.ImageOnlineManager;
import com.selvatro.locationshow.download.ImageService;
import com.selvatro.locationshow.download.OnImageDownloadListener;
import com.selvatro.locationshow.download.Tools;
import com.selvatro.locationshow.download.WallpaperImageManager;
import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.utils.MySpData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线图片列表的适配器
 */
public class PicOnlAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mLif;
	private RelativeLayout.LayoutParams mLps;
	// 背景小图
	private Bitmap bgSmall;
	public String defaultPic;

	/**
	 * Created empty so getCount works before any data arrives; updateData appends, so pages add up
	 * until clear is called.
	 */
	private List<PicMarket> all = new ArrayList<PicMarket>();
	
	/**
	 * Holds the cell whose delete dialog was opened last; its label is reset when a deletion is
	 * confirmed.
	 */
	private ViewHolder dialog_vh;
	
	private Handler lochandle;
	
	public PicOnlAdapter(Context _context,Handler _lochandle) {
		context = _context;
		lochandle = _lochandle;
		mLif = LayoutInflater.from(_context);
		defaultPic = MySpData.getPicName(_context);
		setPicLps();
		setBmp();
	}
	
	/**
	 * Stays null until setService is called, and download clicks do nothing while it is null.
	 */
	private ImageService mImageService;
	public void setService(ImageService _mImageService){
		mImageService = _mImageService;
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
			convertView = mLif.inflate(R.layout.picmarket_onl_item, null);
			vh = new ViewHolder();
			vh.rootView = convertView.findViewById(R.id.onl_item_layout);
			vh.picIv = (ImageView)convertView.findViewById(R.id.onl_item_iv);
			vh.picSize = (TextView)convertView.findViewById(R.id.onl_pic_size);
			vh.picDown = (TextView)convertView.findViewById(R.id.onl_pic_down);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		PicMarket pm = all.get(position);
		vh.picIv.setLayoutParams(mLps);
		// The cache is keyed by the full picture URL from the "picture" field, not by the
		// smallPicture thumbnail URL.
		Bitmap bitmap = CacheImageManager.getImageManager(context).getBitmapFromCache(pm.getBmp_url()); 
		if(bitmap == null){
			vh.picIv.setBackgroundDrawable(new BitmapDrawable(bgSmall));
			// The callback sets the bitmap on the view the loader hands back; position is passed
			// as the item id.
			CacheImageManager.getImageManager(context).loadImage(vh.picIv, pm.getBmp_url(),
					position, new ImageOnlineManager.ImageDownloaderCallback() {
						
						@Override
						public void imageLoaded(View _targetview, Bitmap bitmap,
								String imageUrl, int itemid) {
							_targetview.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					});
		}else{
			vh.picIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		
		// The size string from the JSON is shown as it came, with "KB" added after it.
		vh.picSize.setText(pm.getSize()+"KB");
		vh.picDown.setOnClickListener(new DownloadOnclickListener(vh, position));
		
		// The label is worked out again from file existence on every bind, so a redraw after a
		// download or delete matches what is on disk.
		File f= new File(WallpaperImageManager.getImageFilePath(pm));
        if(f.exists()){
        	//如果文件存在了（已下载），那么就应该给出能够删除的按钮
        	vh.picDown.setText("删除");
        }else{
        	vh.picDown.setText("下载");
        }
		return convertView;
	}
	
	private void setPicLps() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float d = dm.density;

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels - (int) (25 * d);

		// Same sizing as the local grid: at 1080x1920 and density 3, a cell is 330 x 563 pixels.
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
		op.inSampleSize = 3;
		bgSmall = BitmapFactory.decodeStream(getClass().getResourceAsStream(
				"/res/drawable-hdpi/default_pic.jpg"), null, op);
	}
	
	/**
	 * 从接口中取的JSON数据
	 */
	public void updateData(JSONArray jsonarray) {
		if(all == null){
			all = new ArrayList<PicMarket>();
		}
		try {
			if(jsonarray!=null&&jsonarray.length()>0){
				// Each object needs id, name, picture, size, down, smallPicture and addTime. A
				// missing key throws JSONException, which ends the loop: objects already added
				// stay, the rest are dropped, and the error is only printed.
				for (int i = 0; i < jsonarray.length(); i++) {
					PicMarket pm = new PicMarket();
					JSONObject json = jsonarray.getJSONObject(i);
					pm.setId(json.getInt("id"));
					pm.setName(json.getString("name"));
					pm.setBmp_url(json.getString("picture"));
					pm.setSize(json.getString("size"));
					pm.setDownloadCount(json.getString("down"));
					pm.setThumb_Url(json.getString("smallPicture"));
					pm.setTime(json.getString("addTime"));
					all.add(pm);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * type, page and count are passed as query parameters. Returns false when there is no entity,
	 * the body is empty, or it cannot be read as a JSON array.
	 */
	public boolean GetHttpMessage(int type,int page,int count) {
		// The query parameters are type, p for the page number and size for the item count.
		String http_url = "http://api.example/json/callpic/callpic_list.jsp?type="+type+"&p="+page+"&size="+count;
		HttpEntity entity = Tools.connectToURL(context, http_url);
		if (entity != null) {
			try {
				String result = EntityUtils.toString(entity);
				// 由于是JSONArray，所以要先提取出来
				if(TextUtils.isEmpty(result)){
					return false;
				}
				// A body that is not a JSON array throws here and the method returns false. Errors
				// inside updateData are caught there, so a page that parses only in part still
				// returns true.
				JSONArray jsonarray = new JSONArray(result);
				updateData(jsonarray);
				return true;

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}

	public void clear() {
		if(all != null){
			all.clear();
		}
	}
	
	class ViewHolder{
		View rootView;
		ImageView picIv;
		TextView picSize;
		TextView picDown;
	}
	
	class DownloadOnclickListener implements View.OnClickListener{
		private ViewHolder vh;
		private int position;
		
		public DownloadOnclickListener(ViewHolder _vh,int _position){
			vh = _vh;
			position = _position;
		}
		@Override
		public void onClick(View v) {
			
			// The action is chosen from the text on the button, so a click while it shows a
			// percentage matches neither branch and does nothing.
			String label = vh.picDown.getText().toString();
			PicMarket image = all.get(position);
			if(label.equals("下载")){
				if(mImageService!=null){
					// The progress listener is tied to this cell's holder, so the percentage and
					// the final label land on the clicked cell.
					mImageService.downloadWallpaper(image);
					mImageService.setImageDownloadListener(new MyImageDownloadListener(vh));
				}
			}else if(label.equals("删除")){
				showImageDeleteDlg(image,vh);
			}
			
		}
		
	}
	
	class MyImageDownloadListener implements OnImageDownloadListener{
		private ViewHolder vh;
		
		public MyImageDownloadListener(ViewHolder _vh){
			vh = _vh;
		}
		
		@Override
		public void onDownloading(PicMarket image, long imageSize, long received) {
			// Multiplies before dividing in long arithmetic: 512 of 2048 bytes gives 100*512/2048
			// = 25, shown as "25%".
			vh.picDown.setText((100*received/imageSize)+"%");
		}
		@Override
		public void onStartDownload(PicMarket image) {
			vh.picDown.setText("0%");
		}
		@Override
		public void onDownloadCompleted(PicMarket image, boolean ok) {
			// Message 0 is sent; the label becomes 删除 after a good download, 下载 after a failed one.
			lochandle.sendEmptyMessage(0);
			vh.picDown.setText(ok ? "删除" : "下载");
		}
		
	}
	
	/**
	 * 以弹窗的形式给出删除警告消息
	 */
	public void showImageDeleteDlg(final PicMarket image,ViewHolder _vh) {
		dialog_vh = _vh;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("警告");
		builder.setMessage("确定删除\"" + image.getName() + "\"？\n同时本地文件也将被删除！");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Deletes the file, tells the handler, resets the label of the saved cell and
				// redraws, after which getView works the label out again from the file.
				File f= new File(WallpaperImageManager.getImageFilePath(image));
		        f.delete();
		        lochandle.sendEmptyMessage(0);
		        dialog_vh.picDown.setText("下载");
		        notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
