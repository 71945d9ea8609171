/*
 * Binds a list of contacts to cells that show a head image and a name cut to six characters. The
 * constructor works out the cell size from the screen metrics and loads the default bitmap. It
 * also builds a letter index, alphaIndexer and sections, from each contact's sort key, so a caller
 * can find the first position filed under each letter. getView fills record_list on the first bind
 * with one head record per contact. It then shows that record's image file, or the default bitmap
 * when there is none. Contacts must already be grouped by letter for the index to hold one entry
 * per letter.
 */
package com.selvatro.locationshow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.db.UserHeadHelper;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.entity.RecordItem;
import com.selvatro.locationshow.utils.ImageManager;
import com.selvatro.locationshow.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class BigPhotoAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private LinearLayout.LayoutParams headLps;
	// 背景小图
	private Bitmap bgSmall;

	private List<ContactItem> contacts;

	private ArrayList<RecordItem> record_list;

	private Context context;
	/**
	 * Has one slot per contact, and only the first position of each letter run gets a letter; for
	 * example, sort keys "an", "bo", "bu" give {"A", "B", null}.
	 */
	public String[] sections;// 存放存在的汉语拼音首字母
	// 首字母集
	public HashMap<String, Integer> alphaIndexer;
	
	public BigPhotoAdapter(Context _context, List<ContactItem> _contacts) {
		context = _context;
		mLif = LayoutInflater.from(_context);
		contacts = _contacts;
		// 设置头像宽高
		setHeadLps();
		setBmp();
		record_list = new ArrayList<RecordItem>();
		// 首字母集的填充
		sections = new String[contacts.size()];
		// Maps a letter to the first position of its run; if a letter shows up again after a
		// different one, put replaces the earlier position with the later one.
		alphaIndexer = new HashMap<String, Integer>();

		for (int i = 0; i < contacts.size(); i++) {
			// 当前拼音首字母
			String currentStr = getAlpha(contacts.get(i).getSortKey());
			// 上一个拼音首字母，如果不存在为" "
			String previousStr = (i - 1) >= 0 ? getAlpha(contacts.get(i - 1).getSortKey()) : " ";
			// At i = 0 the previous value is " ", which getAlpha never returns, so the first
			// contact always opens a section.
			if (!previousStr.equals(currentStr)) { // 存放存在的汉语拼音首字母和与之对应的列表位置
				String name = getAlpha(contacts.get(i).getSortKey());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}
	/**
	 * Returns the list this adapter holds, which stays empty until the first getView call.
	 */
	public ArrayList<RecordItem> getrecord_list(){
		return record_list;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getAlphaForString(String str) {
		return getAlpha(str);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Head records are loaded once, on the first bind, with one query per contact. Entries
		// keep contact order so record_list.get(position) matches contacts.get(position). A null
		// entry means there is no head image.
		if(record_list.size()==0){
			for(int i=0;i<contacts.size();i++){
				ContactItem contactitem = contacts.get(i);
				RecordItem recorditem = UserHeadHelper.queryRecord(context,contactitem.getName());
				record_list.add(recorditem);
			}
		}
		ViewHolder vh = null;
		if(convertView==null){
			convertView = mLif.inflate(R.layout.bigphoto_item, null);
			vh = new ViewHolder();
			vh.headIv = (ImageView)convertView.findViewById(R.id.bigphoto_item_iv);
			vh.nameTv = (TextView)convertView.findViewById(R.id.bigphoto_item_name);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		ContactItem contactitem = contacts.get(position);
		String headname = "";
		// The index lines up with contacts because both lists were filled in the same order in the
		// loop above.
		RecordItem recorditem = record_list.get(position);
		if(recorditem != null)headname = recorditem.getFilename();
		String name = contactitem.getName();
		// Names longer than six characters are cut, so "Alexander" shows as "Alexan".
		if(name.length()>6){
			vh.nameTv.setText(name.substring(0, 6));
		}else{
			vh.nameTv.setText(name);
		}
		vh.headIv.setLayoutParams(headLps);
		// The default bitmap covers two cases: a missing or empty filename, and a file that
		// ImageManager returns as null.
		if(headname ==null||headname.length()==0){
			vh.headIv.setBackgroundDrawable(new BitmapDrawable(bgSmall));
		}else{
			Bitmap headbitmap = ImageManager.getHeadImageBitmap(headname);
			if(headbitmap == null){
				vh.headIv.setBackgroundDrawable(new BitmapDrawable(bgSmall));
			}else{
				vh.headIv.setBackgroundDrawable(new BitmapDrawable(headbitmap));
			}
		}
		return convertView;
	}
	
	/**
	 * 设置头像的尺寸规则
	 */
	private void setHeadLps() {
		// Example with 1080x1920 pixels at density 3: usable height is 1920 - 75 = 1845, width is
		// 1080/5 = 216, and height is 216/1080*1845 = 369, so each cell keeps the shape of the
		// usable screen.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float d = dm.density;

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels - (int) (25 * d);

		int headwidth = (int) (screenWidth / 5.0f);
		int headheight = (int) (headwidth * 1f / screenWidth * screenHeight);

		headLps = new LinearLayout.LayoutParams(headwidth, headheight);
	}
	
	/**
	 * 设置默认的头像图片
	 */
	private void setBmp() {
		bgSmall = MyUtils.getCurPicUsing(context);
	}
	
	/**
	 * 将传入的string标准化为A->Z或#
	 */
	private String getAlpha(String str) {
		// Null, blank, or a first character that is not a Latin letter gives "#"; for example "
		// zhang" gives "Z" and "张三" gives "#".
		String sortStr = "#";
		if (str == null) {
			return sortStr;
		} else if (str.trim().length() == 0) {
			return sortStr;
		}
		String pinyin = str.trim().substring(0, 1);
		char s = pinyin.charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// 根据拼音首字母的编码来判定是否为a-z，若不是则为#号
		if (pattern.matcher(s + "").matches()) {
			sortStr = (s + "").toUpperCase();
		}
		return sortStr;
	}
	
	class ViewHolder{
		ImageView headIv;
		TextView nameTv;
	}
}
