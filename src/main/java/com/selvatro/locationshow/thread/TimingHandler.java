/*
 * Counts elapsed time from 00:00:00 and passes it to updateTimingStr each second while registered.
 * Removing the listener keeps the counters, so registering again resumes the count.
 */
package com.selvatro.locationshow.thread;

import android.os.Handler;
import android.os.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间统计
 */
public abstract class TimingHandler extends Handler {

	private SimpleDateFormat timingSdf = new SimpleDateFormat("ss");

	private int timingH = 0;
	private int timingM = 0;
	private int timingS = 0;

	private String timingStr = "00:00:00";

	public void registerTimingListener() {
		sendEmptyMessage(0);
	}

	public void removeTimingListener() {
		removeMessages(0);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		timingStr = timingForm(timingH) + ":" + timingForm(timingM) + ":"
				+ timingForm(timingS);
		// Rescheduled before the callback, so removeTimingListener called from it ends the loop.
		sendEmptyMessageDelayed(0, 1000);
		updateTimingStr(timingStr);

		// Seconds carry into minutes at 60 and minutes into hours, so 00:59:59 is followed by
		// 01:00:00.
		timingS++;
		if (timingS > 59) {
			timingS = 0;
			timingM++;
		}
		if (timingM > 59) {
			timingM = 0;
			timingH++;
		}
	}

	private String timingForm(int i) {
		String s = String.valueOf(i);
		try {
			// Parsing the number as seconds and formatting it back zero-pads it, so 7 becomes "07"
			// and 42 stays "42".
			s = timingSdf.format(timingSdf.parse(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	protected abstract void updateTimingStr(String timing);
}
