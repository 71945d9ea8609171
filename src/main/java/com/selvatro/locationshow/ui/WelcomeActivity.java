/*
 * Launch screen that shows a three-page introduction only on first run and otherwise forwards
 * straight to MainActivity. Each page change toggles three indicator images so that only the
 * current page's indicator is visible. The start button on the last page clears the first-run flag
 * and then enters. enter also finishes this activity, so it does not stay on the back stack.
 */
package com.selvatro.locationshow.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.WelcomePagerAdapter;
import com.selvatro.locationshow.utils.MySpData;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private List<View> pagerViews = new ArrayList<View>();
	private ViewPager viewPager;
	private View view1,view2,view3;
	private ImageView p1,p2,p3;
	private TextView ver1,ver2,ver3;
	private Button startBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the flag is clear, no layout is set and enter runs during onCreate.
		if(MySpData.getIsFirstRun(this)){
			setContentView(R.layout.activity_welcome);
			initViews();
		}else{
			enter();
		}
	}

	private void initViews() {
		viewPager=(ViewPager) findViewById(R.id.welcome_viewPager);
		
		view1=getLayoutInflater().inflate(R.layout.welcome_view1, null);
		view2=getLayoutInflater().inflate(R.layout.welcome_view2, null);
		view3=getLayoutInflater().inflate(R.layout.welcome_view3, null);
		
		// The indicator images come from the activity layout, while the version labels and the
		// start button are looked up inside each inflated page.
		p1=(ImageView) findViewById(R.id.welcome_p01);
		p2=(ImageView) findViewById(R.id.welcome_p02);
		p3=(ImageView) findViewById(R.id.welcome_p03);
		
		ver1 = (TextView) view1.findViewById(R.id.welcome_ver);
		ver2 = (TextView) view2.findViewById(R.id.welcome_ver);
		ver3 = (TextView) view3.findViewById(R.id.welcome_ver);
		
		// Writes the installed versionName onto all three pages. If the package lookup fails, the
		// labels keep their layout text.
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String ver = info.versionName;
			ver1.setText("当前版本:" + ver);
			ver2.setText("当前版本:" + ver);
			ver3.setText("当前版本:" + ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		pagerViews.add(view1);
		pagerViews.add(view2);
		pagerViews.add(view3);
		
		viewPager.setAdapter(new WelcomePagerAdapter(pagerViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Shows only the indicator that matches the selected page. Any index outside 0 to
				// 2 falls back to the first.
				switch (arg0) {
				case 0:
					setPagerViews(View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
					break;
				case 1:
					setPagerViews(View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
					break;
				case 2:
					setPagerViews(View.INVISIBLE,View.INVISIBLE,View.VISIBLE);
					break;
					
				default:
					setPagerViews(View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		startBtn=(Button) view3.findViewById(R.id.welcome_start);
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is cleared before leaving so the next launch skips the introduction.
				MySpData.setIsFirstRun(WelcomeActivity.this, false);
				enter();
			}
		});
	}
	
	private void setPagerViews(int s1,int s2,int s3) {
		p1.setVisibility(s1);
		p2.setVisibility(s2);
		p3.setVisibility(s3);
	}
	
	private void enter() {
		startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
		finish();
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
