/*
 * Compile stand-in for the phone's hidden telephony interface, with the two calls OneService
 * makes. On a phone the system's own interface is loaded; under Robolectric its own copy is.
 */
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();

	void answerRingingCall();
}
