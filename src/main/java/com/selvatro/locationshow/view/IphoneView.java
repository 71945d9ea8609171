/*
 * Builds an iPhone-style call screen from iphone_view. Its incoming panel is answered or declined
 * by sliding one of two buttons across, and its outgoing panel has three click targets;
 * setCallModeView chooses which panel is shown and wires it up. The constructor only fills in the
 * caller name and the location looked up from the contact's number. The incoming and outgoing
 * widgets are bound only by setCallModeView, which must run before any slide or click works.
 * Sliding moves a button by changing its margin, and reaching the far end fires a reply once
 * through the inherited replyListen.
 */
package com.selvatro.locationshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.utils.LocalUtil;

public class IphoneView extends CallView{
	private Context mcontext;
	private RelativeLayout inView;
	private LinearLayout outView;
	private Button inYes,inNo;
	private TextView inHint,inYesTv,inNoTv;
	private LinearLayout outHide,outNo,outKy;
	private float inX;
	private int maxSpace;
	private boolean toLeft=false,toRight=false;
	private boolean isKyOpen=false;
	private ContactItem mcontactitem;
	private TextView iphone_name,iphone_loc;

	public IphoneView(Context context, ContactItem contactItem) {
		super(context);
		mcontext=context;
		this.mcontactitem=contactItem;
		LayoutInflater.from(context).inflate(R.layout.iphone_view, this);
		getScreenInfo();
		initViews();
	}
	
	private void initViews(){
		inView=(RelativeLayout)findViewById(R.id.iphone_in_view);
		outView=(LinearLayout)findViewById(R.id.iphone_out_view);
		iphone_name=(TextView)this.findViewById(R.id.iphone_name);
		iphone_loc=(TextView)this.findViewById(R.id.iphone_loc);
		iphone_name.setText(mcontactitem.getName());
		iphone_loc.setText(LocalUtil.getFinalLocation(mcontext, mcontactitem.getTelephone_num()));
		
	}
	@Override
	public void setName(String name_str) {
		iphone_name.setText(name_str);
	}
	
	private void initCallinViews(){
		inYes=(Button)inView.findViewById(R.id.iphone_in_yes_btn);
		inNo=(Button)inView.findViewById(R.id.iphone_in_no_btn);
		inYes.setClickable(true);
		inNo.setClickable(true);
		inHint=(TextView)inView.findViewById(R.id.iphone_in_hint);
		inYesTv=(TextView)inView.findViewById(R.id.iphone_in_yes_tv);
		inNoTv=(TextView)inView.findViewById(R.id.iphone_in_no_tv);
		setCallinListener();
		initCallinLayout();
	}
	
	private void initCallinLayout(){
		// Track length is the screen width less 155 dp; a width of 1080 at density 3 gives 1080 -
		// 465 = 615 pixels of margin travel.
		maxSpace=(int) (screenWidth-40*density-70*density-45*density);
		// Clearing both flags re-arms the slides each time incoming mode is set up; nothing else
		// resets them.
		toLeft=false;
		toRight=false;
		setInYesBtnParams(0);
		setInNoBtnParams(0);
	}
	
	private void setCallinListener(){
		inYes.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float tempX = event.getRawX();
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					setShow(0);
					// inX is the finger's offset inside the button at DOWN. Both listeners share
					// it, and it keeps the button under the same grip point while dragging.
					inX = event.getX();
					setInYesBtnParams(0);
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(!toRight){
						setShow(0);
						// The left margin follows the finger: raw x less the 20 dp start less the
						// grip offset. Raw x 300 at density 3 with inX 30 gives 300 - 60 - 30 =
						// 210, and results are held within 1..maxSpace.
						int tempI=(int) (tempX-20*density-inX);
						if(tempI<=0)tempI=1;
						else if(tempI>maxSpace)tempI=maxSpace;
						setInYesBtnParams(tempI);
						// The clamp makes tempI equal maxSpace once the finger passes the end,
						// which marks the slide done and answers once; later moves and UP no
						// longer move the button.
						if(tempI==maxSpace){
							//目的地
							toRight=true;
							if(replyListen!=null)replyListen.onYesReply();
						}
					}break;
					
				case MotionEvent.ACTION_UP:
					// An unfinished slide snaps back and both sides reappear.
					if(!toRight){
						setShow(2);
						setInYesBtnParams(0);
					}
					break;
				}
				// Returning false still lets MOVE and UP arrive because the buttons were made
				// clickable in initCallinViews.
				return false;
			}
		});
		inNo.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float tempX = event.getRawX();
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					setShow(1);
					inX = event.getX();
					setInNoBtnParams(0);
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(!toLeft){
						setShow(1);
						// Mirrors the answer slide, measured from the right edge into rightMargin;
						// a width of 1080 at density 3 with inX 60 and raw x 600 gives 1080 - 600
						// - 60 - 150 = 270.
						int tempI=(int) (screenWidth-tempX-20*density-(70*density-inX));
						if(tempI<=0)tempI=1;
						else if(tempI>maxSpace)tempI=maxSpace;
						setInNoBtnParams(tempI);
						if(tempI==maxSpace){
							//目的地
							toLeft=true;
							if(replyListen!=null)replyListen.onNoReply();
						}
					}break;
					
				case MotionEvent.ACTION_UP:
					if(!toLeft){
						setShow(2);
						setInNoBtnParams(0);
					}
					break;
				}
				return false;
			}
		});
	}
	
	private void setInYesBtnParams(int space){
		RelativeLayout.LayoutParams RlParams=(RelativeLayout.LayoutParams) inYes.getLayoutParams();
		RlParams.leftMargin=space;
		inYes.setLayoutParams(RlParams);
	}
	private void setInNoBtnParams(int space){
		RelativeLayout.LayoutParams RlParams=(RelativeLayout.LayoutParams) inNo.getLayoutParams();
		RlParams.rightMargin=space;
		inNo.setLayoutParams(RlParams);
	}
	
	/**
	 * Mode 0 shows only the answer side, 1 only the decline side, and 2 both buttons, both labels
	 * and the hint.
	 */
	private void setShow(int position){
		switch (position) {
		case 0:
			inYes.setVisibility(View.VISIBLE);
			inYesTv.setVisibility(View.VISIBLE);
			inHint.setVisibility(View.GONE);
			inNo.setVisibility(View.GONE);
			inNoTv.setVisibility(View.GONE);
			break;
		case 1:
			inYes.setVisibility(View.GONE);
			inYesTv.setVisibility(View.GONE);
			inHint.setVisibility(View.GONE);
			inNo.setVisibility(View.VISIBLE);
			inNoTv.setVisibility(View.VISIBLE);
			break;
		case 2:
			inYes.setVisibility(View.VISIBLE);
			inYesTv.setVisibility(View.VISIBLE);
			inHint.setVisibility(View.VISIBLE);
			inNo.setVisibility(View.VISIBLE);
			inNoTv.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	private void initCalloutViews(){
		outHide=(LinearLayout)outView.findViewById(R.id.iphone_out_hide);
		outNo=(LinearLayout)outView.findViewById(R.id.iphone_out_no);
		outKy=(LinearLayout)outView.findViewById(R.id.iphone_out_ky);
		setCalloutListener();
	}
	
	private void setCalloutListener(){
		outHide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(replyListen!=null)replyListen.onHideReply();
				
			}
		});
		outNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(replyListen!=null)replyListen.onNoReply();
				
			}
		});
		outKy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips isKyOpen, swaps between two background drawables and reports the new
				// state.
				if(isKyOpen){
					isKyOpen=false;
					outKy.setBackgroundDrawable(getResources().getDrawable(R.drawable.ip_out_ky_btn));
				}else{
					isKyOpen=true;
					outKy.setBackgroundDrawable(getResources().getDrawable(R.drawable.ip_out_hide_btn));
				}
				if(replyListen!=null)replyListen.onKyReply(isKyOpen);
				
			}
		});
		
	}

	@Override
	public void setCallModeView(boolean isIn) {
		if(isIn){//呼入
			inView.setVisibility(View.VISIBLE);
			outView.setVisibility(View.GONE);
			initCallinViews();
		}else{//呼出
			inView.setVisibility(View.GONE);
			outView.setVisibility(View.VISIBLE);
			initCalloutViews();
		}
	}

}
