/*
 * Stand-in for the feedback SDK. No feedback service is rebuilt here: opening it only tells the
 * user that feedback cannot be sent from this build.
 */
package com.feedback;

import android.app.Activity;
import android.widget.Toast;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Activity activity) {
		Toast.makeText(activity, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
