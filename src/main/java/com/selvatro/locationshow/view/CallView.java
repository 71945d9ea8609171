/*
 * Abstract base for the call screens, holding the reply listener the subclasses report to and the
 * screen metrics they read for their layout arithmetic.
 */
package com.selvatro.locationshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selvatro.locationshow.myinterface.CallReplyListener;

public abstract class CallView extends RelativeLayout{
	

	public abstract void setCallModeView(boolean flag);
	public CallReplyListener replyListen;
	protected float density;
	protected int screenHeight,screenWidth;

	public CallView(Context context) {
		super(context);
	}
	
	public CallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	protected void getScreenInfo(){
		density = getResources().getDisplayMetrics().density;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Height is reduced by 25 dp worth of pixels; at density 2 that removes 50.
		screenHeight=screenHeight-(int)(25*density);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}
	public void setName(String name_str) {
	}
	public void cancelTime() {
		
	}

}
