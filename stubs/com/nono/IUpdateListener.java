/*
 * Stand-in for the ad and app-update SDK's update callback (see TheConnect).
 */
package com.nono;

public interface IUpdateListener {

	/** 0: an update is offered, 1: nothing new (or bind), 2: no network, 3: the check failed. */
	void onUpdateReturned(int code);
}
