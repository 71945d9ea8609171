/*
 * Base screen for editing a hint box's look. It loads one saved theme into a shared
 * HintBoxEditTheme and lays out three swipeable pages for content, position and appearance.
 * onCreate reads every stored setting under the key namespace in prefix, then finds the nav bar
 * and top-right button, then inflates the pages into a ViewPager. Subclasses build on the public
 * and protected fields here: after super.onCreate returns, they find their widgets inside
 * contentView or addressView and change hintboxtheme, left and top in place. The top-right button
 * writes all of them back to the same keys.
 */
package com.selvatro.locationshow.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.WelcomePagerAdapter;
import com.selvatro.locationshow.entity.HintBoxEditTheme;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 :自定义提示框页面(父Activity)
 */
public class HintBoxEdit01Activity extends BaseActivity {
	/**
	 * Namespace passed with every key to MySpData, so the same key names can hold separate themes;
	 * it is read first thing in onCreate, so any change to it must happen before that.
	 */
	public String prefix = HintBoxActivity.SYSTEM;
	// 内容、位置、外观三个页面
	protected View contentView, addressView, faceView;
	// 页面适配器数据
	private List<View> pagerViews = new ArrayList<View>();
	// 导航栏部分
	private RelativeLayout contentBtn, addressBtn, faceBtn;
	/**
	 * Page markers for the nav bar; after a page change fires, only the marker for the current
	 * page is visible, and before the first swipe their state is whatever the layout sets.
	 */
	private TextView contentIcon, addressIcon, faceIcon;
	// 滚动部分
	private ViewPager viewPager;
	// 完成
	private Button topRBtn;
	// 屏幕中的设置项
	public int left, top;
	/**
	 * Display size in pixels, filled in initViews and 0 until then; the content page scales its
	 * color dialog from these.
	 */
	public int screenWidth = 0, screenHeight = 0;
	// 包裹
	public Bundle bundle;
	/**
	 * Shared, mutable theme that every page edits and SaveHintBoxTheme persists.
	 */
	public HintBoxEditTheme hintboxtheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews and initPagerView, since both look up views by
		// id in it.
		setContentView(R.layout.activity_hintbox_edit_self01);
		// Loaded before the pages exist so subclass setup can read hintboxtheme, left and top as
		// soon as super.onCreate returns.
		initHintboxTheme();
		// 标题栏
		MyUtils.setTopView(this, "提示框编辑");
		// 初始化控件
		initViews();
		// 加载pager页面
		initPagerView();
	}

	/*
	 * 初始化
	 */
	private void initHintboxTheme() {
		// An existing theme object is reused if one was assigned earlier, but every field below is
		// still overwritten from preferences.
		if (hintboxtheme == null)
			hintboxtheme = new HintBoxEditTheme();
		hintboxtheme.setTextSize(MySpData.getCurrentData(this, "textSize",
				prefix));
		hintboxtheme
				.setTextSize2(MySpData.getCurrentData(this, "textSize2", prefix));
		hintboxtheme
				.setTextColor(MySpData.getCurrentData(this, "TextColor", prefix));
		hintboxtheme.setTextColor2(MySpData.getCurrentData(this, "TextColor2",
				prefix));
		hintboxtheme.setTextBold(MySpData.getTextTheme(this, "isbold", prefix));
		hintboxtheme.setTextItalics(MySpData.getTextTheme(this, "isitalics", prefix));
		hintboxtheme.setTextSmooth(MySpData.getTextTheme(this, "issmooth", prefix));
		hintboxtheme.setTextBold2(MySpData.getTextTheme(this, "isbold2", prefix));
		hintboxtheme.setTextItalics2(MySpData.getTextTheme(this, "isitalics2", prefix));
		hintboxtheme.setTextSmooth2(MySpData.getTextTheme(this, "issmooth2", prefix));
		hintboxtheme.setTextGravity(MySpData.getCurrentData(this, "textgravity",
				prefix));
		hintboxtheme.setImageGravity(MySpData.getCurrentData(this,
				"imagegravity", prefix));
		hintboxtheme.setAlpha(MySpData.getCurrentData(this, "Alpha", prefix));

		// 背景
		hintboxtheme.setImage_FileCheck(MySpData.getTextTheme(this, "imagecheck",prefix));
		hintboxtheme.setImage_FileName(MySpData.getImageown(this, "imagefilename",prefix));

		// The position is kept in plain fields rather than in the theme; the address page updates
		// these directly as the user types.
		left = MySpData.getCurrentData(this, "left", prefix);
		top = MySpData.getCurrentData(this, "top", prefix);
	}

	private void initViews() {
		// 获得屏幕的大小
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		topRBtn = (Button) findViewById(R.id.top_bar_right);
		topRBtn.setVisibility(View.VISIBLE);
		// 导航栏初始化
		contentBtn = (RelativeLayout) findViewById(R.id.hitbox_self01_content_btn);
		addressBtn = (RelativeLayout) findViewById(R.id.hitbox_self01_address_btn);
		faceBtn = (RelativeLayout) findViewById(R.id.hitbox_self01_face_btn);
		contentIcon = (TextView) findViewById(R.id.hitbox_self01_content_icon);
		addressIcon = (TextView) findViewById(R.id.hitbox_self01_address_icon);
		faceIcon = (TextView) findViewById(R.id.hitbox_self01_face_icon);
		// Each nav button jumps to a fixed pager index: content 0, address 1, appearance 2,
		// matching the order the views are added to pagerViews.
		contentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		addressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
	}

	private void initPagerView() {
		// 显示部分
		viewPager = (ViewPager) findViewById(R.id.picmarket_viewPager);
		// 导入View
		contentView = View.inflate(this, R.layout.hintboxedit01_contentitem,
				null);
		addressView = View.inflate(this, R.layout.hintboxedit01_addressitem,
				null);
		faceView = View.inflate(this, R.layout.hintboxedit01_faceitem, null);
		// 添加到pagerViews
		pagerViews.add(contentView);
		pagerViews.add(addressView);
		pagerViews.add(faceView);
		// 使用适配器
		viewPager.setAdapter(new WelcomePagerAdapter(pagerViews));
		// 设置监听事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions outside 0..2 match no case and leave the markers unchanged.
				switch (position) {
				case 0:
					contentIcon.setVisibility(View.VISIBLE);
					addressIcon.setVisibility(View.GONE);
					faceIcon.setVisibility(View.GONE);
					break;
				case 1:
					contentIcon.setVisibility(View.GONE);
					addressIcon.setVisibility(View.VISIBLE);
					faceIcon.setVisibility(View.GONE);
					break;
				case 2:
					contentIcon.setVisibility(View.GONE);
					addressIcon.setVisibility(View.GONE);
					faceIcon.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 最后保存数据
		topRBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存到prefs中去
				SaveHintBoxTheme();
			}
		});
	}

	/*
	 * 将统一保存前的hintboxtheme保存到prefs中去
	 */
	private void SaveHintBoxTheme() {
		// Every key read in initHintboxTheme is written back here under the same name and prefix,
		// 17 in all, so adding a setting needs a matching line in both methods.
		MySpData.saveCurrentData(this, "textSize", prefix,
				hintboxtheme.getTextSize());
		MySpData.saveCurrentData(this, "textSize2", prefix,
				hintboxtheme.getTextSize2());
		MySpData.saveCurrentData(this, "TextColor", prefix,
				hintboxtheme.getTextColor());
		MySpData.saveCurrentData(this, "TextColor2", prefix,
				hintboxtheme.getTextColor2());
		MySpData.saveTextTheme(this, "isbold", prefix, hintboxtheme.getTextBold());
		MySpData.saveTextTheme(this, "isitalics", prefix, hintboxtheme.getTextItalics());
		MySpData.saveTextTheme(this, "issmooth", prefix, hintboxtheme.getTextSmooth());
		MySpData.saveTextTheme(this, "isbold2", prefix, hintboxtheme.getTextBold2());
		MySpData.saveTextTheme(this, "isitalics2", prefix, hintboxtheme.getTextItalics2());
		MySpData.saveTextTheme(this, "issmooth2", prefix, hintboxtheme.getTextSmooth2());

		// left and top are saved from the fields, so positions typed on the address page are
		// stored by this call together with the theme.
		MySpData.saveCurrentData(this, "left", prefix, left);
		MySpData.saveCurrentData(this, "top", prefix, top);
		MySpData.saveCurrentData(this, "textgravity", prefix,
				hintboxtheme.getTextGravity());
		MySpData.saveCurrentData(this, "imagegravity", prefix,
				hintboxtheme.getImageGravity());

		// 背景
		MySpData.saveTextTheme(this, "imagecheck", prefix,
				hintboxtheme.getImage_FileCheck());
		MySpData.saveImageown(this, "imagefilename", prefix,
				hintboxtheme.getImage_FileName());
		MySpData.saveCurrentData(this, "Alpha", prefix, hintboxtheme.getAlpha());
		MyUtils.showMsg(this, "已保存成功 ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each subclass repeats this call in its own onResume after calling super.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
