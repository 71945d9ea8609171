package com.selvatro.locationshow.thread;

import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * time的handle 
 * 每隔一秒会回调一次updateTimeAndDay(String time, String day)和updateTimeStr(String timeStr)方法
 * If you want to stop for it , you only need to invoke removeTimeListener().
 * If you want to start for it , you only need to invoke registerTimeListener().
 */
public abstract class TimeHandler extends Handler {
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat minuteFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd EEEE");
	private String timeStr = "";
	private String time = "";
	private String day = "";

	/**
	 * Starts a loop in which each message schedules the next one a second later.
	 */
	public void registerTimeListener() {
		sendEmptyMessage(0);
	}

	public void removeTimeListener() {
		removeMessages(0);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Date date = new Date();
		timeStr = format.format(date);
		time = minuteFormat.format(date);
		day = dayFormat.format(date);
		// Rescheduling happens before the callbacks, so removeTimeListener, called here or from a
		// callback, drops the pending message and ends the loop.
		sendEmptyMessageDelayed(0, 1000);
		// Both callbacks are built from the same Date, so the minute text and the seconds text
		// never disagree.
		updateTimeAndDay(time, day);
		updateTimeStr(timeStr);
	}

	protected abstract void updateTimeStr(String timeStr);

	protected abstract void updateTimeAndDay(String time, String day);
}
