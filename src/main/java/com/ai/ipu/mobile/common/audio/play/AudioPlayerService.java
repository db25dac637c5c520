/*
 * Bound service that hands clients one AudioPlayerBinder, created with the service. From onCreate
 * to onDestroy it listens for call-state changes and stops playback when the phone rings. On
 * destroy it stops listening and releases the binder's player.
 */
package com.ai.ipu.mobile.common.audio.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;

public class AudioPlayerService extends Service {
	// 来电话的时候停止播放
	PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				binder.stop();
			}
		}
	};

	private AudioPlayerBinder binder = new AudioPlayerBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void unregisterPhoneListener() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	private void registerPhoneListener() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerPhoneListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterPhoneListener();
		// Unregistering comes first, so a ringing call cannot reach the binder after its player is
		// released.
		binder.release();
	}

}
