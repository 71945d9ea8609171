/*
 * Builds a floating call window from the win_view layout that shows the contact's name and a
 * location looked up from the contact's number. setCallModeView picks one of two layouts. The
 * incoming layout has two buttons that are dragged toward each other's side to answer or reject
 * the call, and a clock. The outgoing layout has clickable buttons and a running timer. Both
 * layouts report through replyListen. The two drag listeners share inX, toLeft, toRight and
 * isReplied, so a drag on one button can lock out the other, and cancelTime detaches whichever
 * clock or timer was registered.
 */
package com.selvatro.locationshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.thread.TimeHandler;
import com.selvatro.locationshow.thread.TimingHandler;
import com.selvatro.locationshow.utils.LocalUtil;

/**
 * 浮动窗口视图
 */
public class WinView extends CallView {
	private Context mcontext;
	private ContactItem mcontactitem;
	private TextView timeTv, nameTv, locTv;
	private RelativeLayout inView, outView;

	/**
	 * btnWidth and maxSpace are recomputed for each incoming call. With screenWidth 1080 and
	 * density 3, btnWidth = (1080 - 72) / 3 = 336 and maxSpace = 1080 - 54 - 672 = 354.
	 */
	private int btnWidth, maxSpace;
	/**
	 * toLeft is raised while the yes button is held and when the no button completes; toRight is
	 * raised while no is held and when yes completes. A button's moves are ignored while the other
	 * flag is up, and its up event leaves it in place if it has completed.
	 */
	private boolean toLeft, toRight;
	/**
	 * Set once either button has reached its end, and cleared only for a new incoming call, so the
	 * call gets one reply however the buttons are pressed after it.
	 */
	private boolean isReplied;
	/**
	 * Holds the touch x inside the pressed button, taken on the down event. It is subtracted from
	 * later screen x values so the button keeps its offset under the finger.
	 */
	private float inX;

	// 来电
	private Button inYes, inNo;
	private TextView inHint;

	// 去电
	private TextView outHide, outKy, outNo;
	/**
	 * Holds the outKy button's toggle state. Nothing here resets it, so the state carries over to
	 * later outgoing calls.
	 */
	private boolean isKyOpen = false;

	/** Time **/
	private TimeHandler timeHandler;
	private TimingHandler timingHandler;

	public WinView(Context context, ContactItem mcontactItem) {
		super(context);
		mcontext = context;
		mcontactitem = mcontactItem;
		// The layout is inflated into this view as root, which is what lets findViewById below
		// find its children.
		LayoutInflater.from(context).inflate(R.layout.win_view, this);
		getScreenInfo();
		initViews();
	}

	private void initViews() {
		timeTv = (TextView) findViewById(R.id.win_info_time);
		nameTv = (TextView) findViewById(R.id.win_info_name);
		locTv = (TextView) findViewById(R.id.win_info_loc);

		inView = (RelativeLayout) findViewById(R.id.win_in_view);
		outView = (RelativeLayout) findViewById(R.id.win_out_view);
		nameTv.setText(mcontactitem.getName());
		locTv.setText(LocalUtil.getFinalLocation(mcontext,
				mcontactitem.getTelephone_num()));
	}

	@Override
	public void setName(String name_str) {
		nameTv.setText(name_str);
	}

	/**
	 * 来电响应相关
	 */
	private void initCallinViews() {
		// inHint is null only on the first incoming setup, so the button lookups and touch
		// listeners are installed once. Later calls only reset the layout and restart the clock.
		if (inHint == null) {
			inYes = (Button) inView.findViewById(R.id.win_in_yes_btn);
			inHint = (TextView) inView.findViewById(R.id.win_in_hint);
			inNo = (Button) inView.findViewById(R.id.win_in_no_btn);
			setCallinListener();
		}
		initCallinLayout();
		showTime();
	}

	private void initCallinLayout() {
		btnWidth = (int) ((screenWidth - 24 * density) / 3);
		maxSpace = (int) (screenWidth - 18 * density - 2 * btnWidth);

		toRight = false;
		toLeft = false;
		isReplied = false;

		setInYesBtnParams(0);
		setInNoBtnParams(0);
	}

	private void setCallinListener() {
		inYes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// rawX is in screen coordinates, while inX is relative to the button.
				float rawX = event.getRawX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					inX = event.getX();
					setInYesBtnParams(0);
					toLeft = true;
					break;

				case MotionEvent.ACTION_UP:
					if (!toRight) {
						setInYesBtnParams(0);
					}
					toLeft = false;
					break;

				case MotionEvent.ACTION_MOVE:
					if (!toRight && !isReplied) {
						// The left margin follows the finger. With density 3, inX 50 and rawX 300,
						// space is 300 - 18 - 50 = 232. It is then clamped to the range
						// 1..maxSpace.
						int space = (int) (rawX - 6 * density - inX);
						if (space <= 0) {
							space = 1;
						} else if (space > maxSpace) {
							space = maxSpace;
						}
						setInYesBtnParams(space);
						// Reaching the far end answers once; isReplied then stops both buttons,
						// and toRight keeps the up event from moving this one back.
						if (space == maxSpace) {
							toRight = true;
							isReplied = true;
							if (replyListen != null) {
								replyListen.onYesReply();
							}
						}
					}
					break;
				}
				// Returning false leaves the event to the Button's own handling, which takes the
				// down event, so the move and up events still arrive here.
				return false;
			}
		});
		inNo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float rawX = event.getRawX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					inX = event.getX();
					setInNoBtnParams(0);
					toRight = true;
					break;

				case MotionEvent.ACTION_UP:
					if (!toLeft) {
						setInNoBtnParams(0);
					}
					toRight = false;
					break;

				case MotionEvent.ACTION_MOVE:
					if (!toLeft && !isReplied) {
						// This mirrors the yes drag, measured from the right screen edge. With
						// screenWidth 1080, density 3, btnWidth 336, inX 100 and rawX 700, space
						// is 1080 - 700 - 18 - 236 = 126, giving a right margin of 18 + 126 = 144.
						int space = (int) (screenWidth - rawX - 6 * density - (btnWidth - inX));
						if (space <= 0) {
							space = 1;
						} else if (space > maxSpace) {
							space = maxSpace;
						}
						setInNoBtnParams(space);
						if (space == maxSpace) {
							toLeft = true;
							isReplied = true;
							if (replyListen != null) {
								replyListen.onNoReply();
							}
						}
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Fresh params replace whatever the layout gave the yes button, so its position comes only
	 * from this left margin, measured from the parent's left edge.
	 */
	private void setInYesBtnParams(int leftMargin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				btnWidth, (int) (80 * density));
		params.leftMargin = leftMargin;
		inYes.setLayoutParams(params);
	}

	private void setInNoBtnParams(int offset) {
		// The no button reuses its existing params, which keeps the layout's rules. Its right
		// margin is a base of 6dp plus the drag offset.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inNo
				.getLayoutParams();
		params.width = btnWidth;
		params.height = (int) (80 * density);
		params.rightMargin = (int) (6 * density) + offset;
		inNo.setLayoutParams(params);
	}

	/**
	 * 去电响应相关
	 */
	private void initCalloutViews() {
		// These views are looked up again and their listeners set again on every outgoing setup.
		outHide = (TextView) outView.findViewById(R.id.win_out_hide_btn);
		outNo = (TextView) outView.findViewById(R.id.win_out_no_btn);
		outKy = (TextView) outView.findViewById(R.id.win_out_ky_btn);
		setCalloutListener();
		showTiming();
	}

	private void setCalloutListener() {
		outHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyListen != null) {
					replyListen.onHideReply();
				}
			}
		});
		outNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyListen != null) {
					replyListen.onNoReply();
				}
			}
		});
		outKy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the state, swaps between the two background colours, and
				// reports the new state to replyListen.
				if (isKyOpen) {
					isKyOpen = false;
					outKy.setBackgroundColor(getResources().getColor(
							R.color.win_btn_ky));
				} else {
					isKyOpen = true;
					outKy.setBackgroundColor(getResources().getColor(
							R.color.win_btn_ky_s));
				}

				if (replyListen != null) {
					replyListen.onKyReply(isKyOpen);
				}
			}
		});
	}

	/**
	 * 显示时间
	 */
	public void showTime() {
		// A new handler is made on each call; the cancelTime call in setCallModeView detaches the
		// previous one first.
		timeHandler = new TimeHandler() {
			@Override
			protected void updateTimeStr(String timeStr) {
				timeTv.setText(timeStr);
			}

			@Override
			protected void updateTimeAndDay(String time, String day) {
			}
		};
		timeHandler.registerTimeListener();
	}

	/**
	 * 去电计时
	 */
	public void showTiming() {
		timingHandler = new TimingHandler() {
			@Override
			protected void updateTimingStr(String timingStr) {
				// The timer writes the same text view as the incoming clock.
				timeTv.setText(timingStr);
			}
		};
		timingHandler.registerTimingListener();
	}

	@Override
	public void setCallModeView(boolean flag) {
		// true selects the incoming layout, false the outgoing one. The clock or timer of an
		// earlier call of this is stopped before the new one starts.
		cancelTime();
		if (flag) {
			inView.setVisibility(View.VISIBLE);
			outView.setVisibility(View.GONE);
			initCallinViews();
		} else {
			inView.setVisibility(View.GONE);
			outView.setVisibility(View.VISIBLE);
			initCalloutViews();
		}
	}

	public void setInfoView(String name, String number, String loc) {
	}

	@Override
	public void cancelTime() {
		// Either handler may still be null, since only one kind of call may have been shown.
		if (timeHandler != null) {
			timeHandler.removeTimeListener();
		}
		if (timingHandler != null) {
			timingHandler.removeTimingListener();
		}
	}

}
