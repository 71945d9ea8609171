/*
 * Builds a floating hint box that shows a contact's name, number and location in one of four
 * layouts chosen by key, styled from saved preferences. The constructor runs the whole chain in
 * order: it inflates the layout for key, fills the text fields from the ContactItem, reads the
 * theme values stored under prefix into a HintBoxEditTheme, then applies width and styling. Keys 1
 * and 2 share field ids and get no theme styling. Key 3 styles number and location separately and
 * may use an image background, and key 4 styles one combined name and location text over a stored
 * background resource. getview returns the finished view for the caller to place.
 */
package com.selvatro.locationshow.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.entity.HintBoxEditTheme;
import com.selvatro.locationshow.utils.ImageManager;
import com.selvatro.locationshow.utils.LocalUtil;
import com.selvatro.locationshow.utils.MySpData;

public class HintboxView {
	
	private Context mcontext;
	private View target;
	private int key;
	private int left, top;
	private int mobile_height, mobile_width;
	private LinearLayout bg;
	private HintBoxEditTheme hintboxtheme;
	private TextView num, resource, name;
	private String prefix;
	private ContactItem contactItem;

	public View getview() {
		return target;
	}

	public HintboxView(Context _mcontext, int _mobile_height,
			int _mobile_width, int _key, String _prefix, ContactItem _contactItem) {
		mcontext = _mcontext;
		mobile_height = _mobile_height;
		mobile_width = _mobile_width;
		prefix = _prefix;
		key = _key;
		contactItem = _contactItem;
		setHintbox();
	}

	private void setHintbox() {
		 initHintbox(key);
	}

	/**
	 * Each of keys 1 to 4 selects its own layout, and initView then looks up ids that exist in
	 * that layout.
	 */
	private void initHintbox(int key) {
		if (key == 1) {
			target = View.inflate(mcontext, R.layout.hintbox_style01, null);
		} else if (key == 2) {
			target = View.inflate(mcontext, R.layout.hintbox_style02, null);
		} else if (key == 3) {
			target = View
					.inflate(mcontext, R.layout.hintbox_style03, null);
		} else if (key == 4) {
			target = View
			.inflate(mcontext, R.layout.hintbox_style04, null);
		}
		initView();
	}

	private void initView() {
		// The location is looked up only for a non-empty number and is written back into the
		// caller's ContactItem, so the texts below and any later reader see it; with an empty
		// number the item keeps its existing location.
		if( !contactItem.getTelephone_num().equals("") ){
			contactItem.setTelephone_resource(LocalUtil.getFinalLocation(mcontext, contactItem.getTelephone_num()));
		}
		if (key == 1 || key == 2) {
			// Style 02 reuses the style01 ids, so keys 1 and 2 fill the same three fields.
			name = (TextView) target
					.findViewById(R.id.hintbox_style01_name);
			num = (TextView) target
					.findViewById(R.id.hintbox_style01_number);
			resource = (TextView) target
					.findViewById(R.id.hintbox_style01_loc);
			name.setText(contactItem.getName());
			num.setText(contactItem.getTelephone_num());
			resource.setText(contactItem.getTelephone_resource());
		} else if (key == 3) {
			num = (TextView) target.findViewById(R.id.num);
			resource = (TextView) target.findViewById(R.id.resource);
			bg = (LinearLayout) target.findViewById(R.id.hitbox_style03);
			num.setText(contactItem.getTelephone_num());
			resource.setText(contactItem.getTelephone_resource());
		} else if (key == 4) {
			name = (TextView) target.findViewById(R.id.name);
			bg = (LinearLayout) target.findViewById(R.id.hitbox_style04);
			// Key 4 has a single text view, so name and location are joined on two lines.
			name.setText(contactItem.getName()+"\n"+contactItem.getTelephone_resource());
		}
		initHintboxTheme(key);
	}
	
	public void setName(String name_str){
		// The key 3 layout binds no name view, so the name is left unchanged there.
		if(key!=3)name.setText(name_str);
	}

	private void initHintboxTheme(int key) {
		// The theme object is created once and reused if this runs again.
		if (hintboxtheme == null) {
			hintboxtheme = new HintBoxEditTheme();
		}
		if (key == 4) {
			// Key 4 reads a subset of the prefixed settings; its background id comes from a
			// setting read without the prefix.
			hintboxtheme.setTextSize(MySpData.getCurrentData(mcontext,
					"textSize", prefix));
			hintboxtheme.setTextColor(MySpData.getCurrentData(mcontext,
					"TextColor", prefix));
			hintboxtheme.setTextBold(MySpData.getTextTheme(mcontext,
					"isbold", prefix));
			hintboxtheme.setTextItalics(MySpData.getTextTheme(mcontext,
					"isitalics", prefix));
			hintboxtheme.setTextSmooth(MySpData.getTextTheme(mcontext,
					"issmooth", prefix));
			hintboxtheme.setAlpha(MySpData.getCurrentData(mcontext,
					"Alpha", prefix));
			hintboxtheme.setBackgroundId(MySpData.getCurrentBgId(mcontext));
		}
		if (key == 3) {
			hintboxtheme.setTextSize(MySpData.getCurrentData(mcontext,
					"textSize", prefix));
			hintboxtheme.setTextSize2(MySpData.getCurrentData(mcontext,
					"textSize2", prefix));
			hintboxtheme.setTextColor(MySpData.getCurrentData(mcontext,
					"TextColor", prefix));
			hintboxtheme.setTextColor2(MySpData.getCurrentData(mcontext,
					"TextColor2", prefix));
			hintboxtheme.setTextBold(MySpData.getTextTheme(mcontext,
					"isbold", prefix));
			hintboxtheme.setTextItalics(MySpData.getTextTheme(mcontext,
					"isitalics", prefix));
			hintboxtheme.setTextSmooth(MySpData.getTextTheme(mcontext,
					"issmooth", prefix));
			hintboxtheme.setTextBold2(MySpData.getTextTheme(mcontext,
					"isbold2", prefix));
			hintboxtheme.setTextItalics2(MySpData.getTextTheme(mcontext,
					"isitalics2", prefix));
			hintboxtheme.setTextSmooth2(MySpData.getTextTheme(mcontext,
					"issmooth2", prefix));
			hintboxtheme.setTextGravity(MySpData.getCurrentData(mcontext,
					"textgravity", prefix));
			hintboxtheme.setImageGravity(MySpData.getCurrentData(mcontext,
					"imagegravity", prefix));
			hintboxtheme.setAlpha(MySpData.getCurrentData(mcontext,
					"Alpha", prefix));
			hintboxtheme.setImage_FileCheck(MySpData.getTextTheme(mcontext,
					"imagecheck", prefix));
			hintboxtheme.setImage_FileName(MySpData.getImageown(mcontext,
					"imagefilename", prefix));
		}
		left = MySpData.getCurrentData(mcontext,
				"left", prefix);
		top = MySpData.getCurrentData(mcontext,
				"top", prefix);
		
		updateDragView();
	}

	private void updateDragView() {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The box is two-thirds of the given screen width, with the integer division done first:
		// 1080 gives 360*2 = 720, and 1000 gives 333*2 = 666.
		params.width=mobile_width / 3 * 2;
		target.setLayoutParams(params);
		if (key == 3) {
			num.setTextSize(hintboxtheme.getTextSize());
			num.setTextColor(hintboxtheme.getTextColor());
			Paint paint = num.getPaint();
			paint.setFakeBoldText(hintboxtheme.getTextBold());
			if (hintboxtheme.getTextItalics()) {
				// Italics are produced by skewing the paint; when the setting is false the paint
				// is left as inflated.
				paint.setTextSkewX(-0.5f);
			}
			resource.setTextSize(hintboxtheme.getTextSize2());
			resource.setTextColor(hintboxtheme.getTextColor2());
			Paint paint2 = resource.getPaint();
			paint2.setFakeBoldText(hintboxtheme.getTextBold2());
			if (hintboxtheme.getTextItalics2()) {
				paint2.setTextSkewX(-0.5f);
			}
			bg.setGravity(hintboxtheme.getTextGravity());
			// With a saved image name the background is replaced by that bitmap; otherwise the
			// layout's own background stays, and in either case the stored alpha is then applied
			// to it.
			if (!hintboxtheme.getImage_FileName().equals("")) {
				Drawable bg_drawable  = new BitmapDrawable(mcontext
						.getResources(), ImageManager
						.getHeadImageBitmap_Face(hintboxtheme
								.getImage_FileName()));
				bg.setBackgroundDrawable(bg_drawable);
			}
			bg.getBackground().setAlpha(hintboxtheme.getAlpha());
		}else if (key == 4) {
			// The background is set before the alpha so that the alpha lands on the new drawable.
			bg.setBackgroundResource(hintboxtheme.getBackgroundId());
			name.setTextSize(hintboxtheme.getTextSize());
			name.setTextColor(hintboxtheme.getTextColor());
			bg.getBackground().setAlpha(hintboxtheme.getAlpha());
			Paint paint = name.getPaint();
			paint.setFakeBoldText(hintboxtheme.getTextBold());
			if (hintboxtheme.getTextItalics()) {
				paint.setTextSkewX(-0.5f);
			}
		}
		
	}

}
