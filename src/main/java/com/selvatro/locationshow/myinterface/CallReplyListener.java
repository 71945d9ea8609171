/*
 * Callbacks for answering, hanging up, hiding the screen, and onKyReply.
 */
package com.selvatro.locationshow.myinterface;

public interface CallReplyListener {
	public void onYesReply(); // 接听

	public void onNoReply(); // 挂断

	public void onHideReply(); // 隐藏界面

	public void onKyReply(boolean isky);
}
