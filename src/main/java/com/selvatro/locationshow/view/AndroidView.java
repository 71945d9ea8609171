/*
 * Builds the stock-style call screen from android_view, which holds an incoming panel and an
 * outgoing panel; setCallModeView shows one of them. The incoming panel answers or declines when
 * an image is dragged sideways to a limit on either side of screen centre. The outgoing panel has
 * three click targets. Every action is reported through the replyListen field inherited from
 * CallView, and nothing is delivered until the caller sets it. getScreenInfo runs before any
 * listener is installed, so screenWidth and density are filled in when the drag limits are
 * computed.
 */
package com.selvatro.locationshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;

//系统风格的来电/去电界面
public class AndroidView extends CallView{
	
	private RelativeLayout inView;
	private LinearLayout outView;
	private ImageView slideBtn;
	private TextView inYes,inNo;
	private LinearLayout outHide,outNo,outKy;
	private boolean isKyOpen=false;//扩音是否打开

	public AndroidView(Context context) {
		super(context);
		// Inflating into this makes the layout's views children of this view, so the findViewById
		// calls that follow can find both panels.
		LayoutInflater.from(context).inflate(R.layout.android_view, this);
		getScreenInfo();
		initViews();
		// The incoming listener is installed here already; setCallModeView(true) calls
		// initCallinViews again, which replaces the touch listener with a fresh one.
		initCallinViews();
	}
	
	private void initViews(){
		inView=(RelativeLayout)findViewById(R.id.android_in_view);
		outView=(LinearLayout)findViewById(R.id.android_out_view);
	}
	
	private void initCallinViews(){
		slideBtn=(ImageView)inView.findViewById(R.id.android_in_slide);
		// Making the image clickable lets its own touch handling accept ACTION_DOWN, so MOVE and
		// UP still reach this listener even though onTouch returns false.
		slideBtn.setClickable(true);
		inYes=(TextView)inView.findViewById(R.id.android_in_yes);
		inNo=(TextView)inView.findViewById(R.id.android_in_no);
		setCallinListener();
	}
	
	private void setCallinListener(){
		slideBtn.setOnTouchListener(new OnTouchListener() { 
			private int lastX; 
			private int oLeftX,oRightX;
			private boolean isReplied; // one reply per drag
            @Override 
            public boolean onTouch(View v, MotionEvent event) { 
                switch (event.getAction()) { 
                case MotionEvent.ACTION_DOWN:
                	isReplied=false;
                	// The resting position is captured on DOWN and restored on UP, so each drag
                	// springs back to where it started.
                	oLeftX=slideBtn.getLeft();
                	oRightX=slideBtn.getRight();
                	lastX = (int) event.getRawX();
                	break;
                case MotionEvent.ACTION_MOVE:
                	// dx is measured against the previous event, not the DOWN point, because lastX
                	// is refreshed after every MOVE.
                	int dx = (int) event.getRawX() - lastX;
                	int left=v.getLeft() + dx;
                	int right=v.getRight() + dx;
                	// The first MOVE that reaches an edge calls the listener; later moves in the
                	// same drag do not, so onNoReply or onYesReply fires once.
                	if(left<(screenWidth/2-90*density))// 设置拖动范围
                	{
                		left=(int) (screenWidth/2-90*density);
                		right =left+ v.getWidth();
                		if(replyListen!=null&&!isReplied){
                			isReplied=true;
                			replyListen.onNoReply();
                		}
                		
                	}
                	if(right>(screenWidth/2+90*density))// 设置拖动范围(右边界)
					{
                		right=(int) (screenWidth/2+90*density);
                		left=right-v.getWidth();
                		if(replyListen!=null&&!isReplied){
                			isReplied=true;
                			replyListen.onYesReply();
                		}
                		
					}
                	// Positions the view directly without changing its layout params.
                	v.layout(left, v.getTop(), right, v.getBottom());
                	lastX = (int) event.getRawX(); 
                	break;
                case MotionEvent.ACTION_UP:
                	v.layout(oLeftX, v.getTop(), oRightX, v.getBottom());
                	break;
                } 
                return false; 
            } 
    }); 
	}
	
	private void initCalloutViews(){
		outHide=(LinearLayout)outView.findViewById(R.id.android_out_hide);
		outNo=(LinearLayout)outView.findViewById(R.id.android_out_no);
		outKy=(LinearLayout)outView.findViewById(R.id.android_out_ky);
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
				
				// Flips the flag, swaps the background between two drawables, then passes the new
				// state to onKyReply.
				if(isKyOpen){
					isKyOpen=false;
					outKy.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_out_ky_btn));
				}else{
					isKyOpen=true;
					outKy.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_out_yes_btn_press));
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
