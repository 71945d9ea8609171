/*
 * Turns the call speakerphone on or off as soon as it is constructed. Turning on saves the
 * voice-call volume in the static currVolume and raises it to the maximum, and turning off
 * restores that saved value, so turning off relies on an earlier call that turned it on.
 */
package com.selvatro.locationshow.utils;

import android.content.Context;
import android.media.AudioManager;

public class SpeakerPhone {
	
	Context mcontext;
	// Static: each press makes a new SpeakerPhone, and turning off restores the volume saved on.
	static int currVolume;
	
	public SpeakerPhone(Context context, boolean openorclose) {
		mcontext = context;
		if(openorclose){
			OpenSpeaker();
		}else {
			CloseSpeaker();
		}
	}
	public void OpenSpeaker(){
		try {
			AudioManager audioManager = (AudioManager)mcontext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// Read on every open, even when the speaker is already on and nothing else changes.
			currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if(audioManager.isSpeakerphoneOn() == false) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						AudioManager.FX_KEY_CLICK);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void CloseSpeaker(){
		try {
			AudioManager audioManager = (AudioManager)mcontext.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null){
				// Volume is restored only when the speaker was on.
				if(audioManager.isSpeakerphoneOn() == true) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
							currVolume,
							AudioManager.FX_KEY_CLICK);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
