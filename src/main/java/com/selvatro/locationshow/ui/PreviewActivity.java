/*
 * Shows a preview of a call screen over a background chosen by the pv_mode extra. In bigphoto
 * mode, the background is a pager of local images, and each swipe saves the selected image for the
 * contact. In picmarket mode, it is a cached online picture found by URL. In the other modes, it
 * is the picture currently in use. Over it sits a CallView picked by the stored call style, with
 * an optional hint box placed from saved settings. The CallView reports the user's choices through
 * the CallReplyListener methods here.
 */
package com.selvatro.locationshow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.WelcomePagerAdapter;
import com.selvatro.locationshow.db.UserHeadHelper;
import com.selvatro.locationshow.download.CacheImageManager;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.entity.RecordItem;
import com.selvatro.locationshow.myinterface.CallReplyListener;
import com.selvatro.locationshow.utils.ImageManager;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.utils.SpeakerPhone;
import com.selvatro.locationshow.view.AndroidView;
import com.selvatro.locationshow.view.CallView;
import com.selvatro.locationshow.view.HintboxView;
import com.selvatro.locationshow.view.IphoneView;
import com.selvatro.locationshow.view.WinView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements CallReplyListener{

	private LinearLayout dragView;
	private RelativeLayout.LayoutParams lp;
	/**
	 * The saved top margin of the hint box, which the centering listener reapplies before each
	 * draw.
	 */
	private int top;
	private int screenHeight, screenWidth;

	private List<View> pagerViews = new ArrayList<View>();
	private ViewPager bgView;
	private CallView callView;
	private TextView tips_2;

	private TelephonyManager telMgr;
	/**
	 * 1 shows the call view in call mode and 0 shows it out of call mode; Bundle.getInt gives 0
	 * when the key is absent.
	 */
	private int flag;
	private ContactItem contactItem;
	
	private String pv_mode;
	/**
	 * The pager page shown first in bigphoto mode; loadlocbmp sets it to the index of the
	 * contact's current image.
	 */
	private int count = 0;
	public static final String PV_PICMARKET="picmarket";
	public static final String PV_CALLSTYLE="callstyle";
	public static final String PV_BIGPHOTO="bigphoto";
	public static final String PV_MODE="pv_mode";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		tips_2 = (TextView) findViewById(R.id.tips_2);

		// Screen size in pixels, used to place and center the hint box.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Bundle bundle = this.getIntent().getExtras();
		// PicOnlineActivity sends pv_mode picmarket, flag 1, an empty ContactItem and pic_url.
		if(bundle != null){
			contactItem = (ContactItem) bundle.getSerializable("contacts");
			flag = bundle.getInt("flag");   
			pv_mode = bundle.getString("pv_mode");
		}

		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		setBgBmp();
		setCallStyle();

	}

	// 1.根据 pv_mode 来设置背景图
	@SuppressWarnings("deprecation")
	private void setBgBmp() {
		bgView = (ViewPager) findViewById(R.id.priview_bg);
		// Bigphoto mode builds one page per local image, and each page is a plain View with the
		// bitmap as its background.
		if(pv_mode.equals(PV_BIGPHOTO)){
			TextView tips = (TextView) findViewById(R.id.tips);
			tips.setVisibility(View.VISIBLE);
			loadlocbmp();
			for (int i = 0; i < all.size(); i++) {
				View view =  new View(this);
				view.setBackgroundDrawable(new BitmapDrawable(all.get(i).getBmp())); 
				pagerViews.add(view);
			}
			bgView.setAdapter(new WelcomePagerAdapter(pagerViews));
			bgView.setCurrentItem(count);
			bgView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageSelected(int arg0) {
					// Every swipe writes the selected image name as the contact's record, so
					// swiping is what makes the choice.
					String image_name = all.get(arg0).getName();
					String people_name = contactItem.getName();
					updateContact(image_name,people_name);
				}
			});
			
		}else if(pv_mode.equals(PV_PICMARKET)){
			String pic_url = getIntent().getExtras().getString("pic_url"); 
			// The bitmap is taken from the cache by URL and is not downloaded here.
			Bitmap bitmap = CacheImageManager.getImageManager(this).getBitmapFromCache(pic_url);
			bgView.setBackgroundDrawable(new BitmapDrawable(bitmap)); 
		}else if(pv_mode.equals(PV_CALLSTYLE)){
			tips_2.setVisibility(View.VISIBLE);
			bgView.setBackgroundDrawable(new BitmapDrawable(MyUtils.getCurPicUsing(this)));
		}else{
			bgView.setBackgroundDrawable(new BitmapDrawable(MyUtils.getCurPicUsing(this))); 
		}		
	}


	// 2.(1).根据sp中全局设置来 显示不同的CallView(2).初始化 HintView(3).并将它们添加
	private void setCallStyle() {
		// Styles 1 and 2 both use AndroidView, and only 2 adds the hint box; style 3 uses WinView
		// and style 4 uses IphoneView, both given the contact.
		switch (MySpData.getCallStyle(this)) {
		case 1:
			callView = new AndroidView(this);
			break;
		case 2:
			callView = new AndroidView(this);
			setHintbox();
			break;
		case 3:
			callView = new WinView(this, contactItem);
			break;
		case 4:
			callView = new IphoneView(this, contactItem);
			break;
		}
		if (flag == 1) {
			callView.setCallModeView(true);
		}else if(flag==0){
			callView.setCallModeView(false);
		}
		// Lets the CallView call back onYesReply, onNoReply, onHideReply and onKyReply.
		callView.replyListen=this;
		// Lays the CallView over the whole existing layout.
		addContentView(callView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	// 3.当有HintView时，根据设置读取响应的值
	private int key;
	private String prefix;

	private void setHintbox() {
		// Keys 1 to 4 map to a HintBoxActivity prefix, and the prefix selects which saved settings
		// MySpData reads.
		key = MySpData.getCurHintBox(this);
		if (key == 1) {
			prefix = HintBoxActivity.SKYONE;
		} else if (key == 2) {
			prefix = HintBoxActivity.SKYTWO;
		} else if (key == 3) {
			prefix = HintBoxActivity.SYSTEM;
		} else if (key == 4) {
			prefix = HintBoxActivity.MYDIALOG;
		}

		// ***********************************************************************************
		dragView = (LinearLayout) findViewById(R.id.hintbox_visible_box);
		HintboxView sh = new HintboxView(this, screenHeight, screenWidth, key,
				prefix, contactItem);
		View target = sh.getview();

		// Left and top are stored per prefix; a centered box uses only top.
		int left = MySpData.getCurrentData(this, "left", prefix);
		top = MySpData.getCurrentData(this, "top", prefix);
		boolean iscenter = MySpData.getIsCenter(this, prefix);

		lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
		// When centered, the left margin is recomputed before every draw from the measured width,
		// and the box is laid out again when it changes. For a 480 px screen and a 300 px box it
		// is (480 - 300) / 2 = 90. Returning true lets the draw go ahead.
		if (iscenter) {
			final ViewTreeObserver vto = dragView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					int viewWidth = dragView.getMeasuredWidth();
					int leftMargin = (screenWidth - viewWidth) / 2;
					if (lp.leftMargin != leftMargin || lp.topMargin != top) {
						lp.leftMargin = leftMargin;
						lp.topMargin = top;
						dragView.requestLayout();
					}
					return true;
				}
			});
		} else {
			// A box that is not centered takes both saved margins as they are.
			lp.leftMargin = left;
			lp.topMargin = top;
		}
		dragView.setLayoutParams(lp);
		dragView.addView(target);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the listener, removes the child views and stops the CallView's timer.
		callView.replyListen=null;
		callView.removeAllViews();
		callView.cancelTime();
	}

	@Override
	public void onYesReply() {
		// Accepting stops the timer and switches the view out of call mode, while the screen stays
		// open.
		callView.cancelTime();
		callView.setCallModeView(false);
	}

	@Override
	public void onNoReply() {
		finish();
	}

	@Override
	public void onHideReply() {
		finish();
	}

	@Override
	public void onKyReply(boolean isSpeakOn) {
		// A new SpeakerPhone is created with the requested speaker state.
		new SpeakerPhone(PreviewActivity.this, isSpeakOn);
	}
	
	
	private ArrayList<PicMarket> all;
	public void loadlocbmp() {
		int num = 0;
		RecordItem record = UserHeadHelper.queryRecord(PreviewActivity.this, contactItem.getName());
		all = new ArrayList<PicMarket>();
		List<String> list = MyUtils.getLocImageNames();
		if ((list != null) && (list.size() > 0)) {
			for (String string : list) {
				PicMarket pm = new PicMarket();
				pm.setName(string);
				pm.setBmp(ImageManager.getHeadImageBitmap(string));
				// The entry named 默认炫图 is put first, and the others follow in list order.
				if (string.equals("默认炫图")) {
					all.add(0, pm);
				} else {
					all.add(pm);
				}
			}
			// 定位到该联系人当前使用的图片
			for (int i = 0; i < all.size(); i++) {
				if(record!=null){
				if (all.get(i).getName().equals(record.getFilename()))
					count = num;
				num++;
				}
			}
		}
	}
	
	private Bitmap bgSmall;

	@SuppressWarnings("unused")
	private void setBmp() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = new TypedValue().density; 
		// An inSampleSize of 3 decodes a third of each side, so a 900x600 image becomes 300x200.
		options.inSampleSize = 3;
		bgSmall = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable-hdpi/default_pic.jpg"), null, options);
	}

	/**
	 * Saves image_name as the picture for the contact named people_name, through
	 * UserHeadHelper.updateRecord.
	 */
	public void updateContact(String image_name,String people_name){
		RecordItem recorditem = new RecordItem();
		recorditem.setFilename(image_name);
		recorditem.setName(people_name);
		UserHeadHelper.updateRecord(PreviewActivity.this, recorditem);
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
