/*
 * Shows two pages in a ViewPager, a local page at index 0 and an online page at index 1. The pages
 * can be switched with two buttons or by swiping. On each page change, the icon for the selected
 * page is shown and the other is hidden. The inflated page views sit in protected fields, so
 * subclasses can look up views inside them.
 */
package com.selvatro.locationshow.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.WelcomePagerAdapter;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 本地 和 线上
 * 
 */
public class PicMarketActivity extends BaseActivity {
	/** 2个按钮 和 textview图标 的组件 */
	private RelativeLayout locBtn, onlineBtn;
	private TextView locIcon, onlineIcon;

	/** ViewPager组件 及 其 要加载的View */
	private ViewPager viewPager;
	/**
	 * The order in which these are added to pagerViews fixes the indexes that the buttons and
	 * onPageSelected use.
	 */
	protected View locView, onlineView;
	private List<View> pagerViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picmarket);
		MyUtils.setTopView(this, "炫图超市");
		// The button listeners use viewPager only when clicked, and initPagerView has set it by
		// then.
		initViews();
		initPagerView();
		settuijian(this);
	}

	private void initViews() {
		locBtn = (RelativeLayout) findViewById(R.id.picmarket_loc_btn);
		onlineBtn = (RelativeLayout) findViewById(R.id.picmarket_online_btn);
		locIcon = (TextView) findViewById(R.id.picmarket_loc_icon);
		onlineIcon = (TextView) findViewById(R.id.picmarket_online_icon);

		locBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		onlineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
	}

	private void initPagerView() {
		viewPager = (ViewPager) findViewById(R.id.picmarket_viewPager);

		locView = View.inflate(this, R.layout.picmarket_loc, null);
		onlineView = View.inflate(this, R.layout.picmarket_online, null);

		pagerViews.add(locView);
		pagerViews.add(onlineView);

		// WelcomePagerAdapter receives the two page views in index order.
		viewPager.setAdapter(new WelcomePagerAdapter(pagerViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageSelected(int index) {
				// Icons change only on a page change; before the first change, their visibility is
				// whatever the layout sets.
				switch (index) {
				case 0:
					locIcon.setVisibility(View.VISIBLE);
					onlineIcon.setVisibility(View.GONE);
					break;
				case 1:
					locIcon.setVisibility(View.GONE);
					onlineIcon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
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
