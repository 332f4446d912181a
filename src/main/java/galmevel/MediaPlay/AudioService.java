/*
 * Keeps an AudioEngine alive for the lifetime of the service. onCreate builds the engine and
 * registers a receiver for the engine's broadcast action. onBind takes the engine out of
 * suspension before handing out the binder. onDestroy suspends and releases the engine, then
 * unregisters the receiver. onStart only records the caller's referrer extra.
 */
package galmevel.MediaPlay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import galmevel.Media.AudioEngine;

public class AudioService extends Service {
	/**
	 * The binder is created with the service, so the same instance is returned on every bind.
	 */
	private AudioServiceStub binder = new AudioServiceBinder(this);

	AudioEngine audioEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		audioEngine = new AudioEngine(this);
		registerReceiver(audioReceiver, new IntentFilter(
				"galmevel.Media.AudioEngine"));
	}

	BroadcastReceiver audioReceiver = new ActionReceiver(this);

	@Override
	public void onDestroy() {
		if (audioEngine != null) {
			audioEngine.setSuspended(true);
			audioEngine.release();
		}
		unregisterReceiver(audioReceiver);
		super.onDestroy();
	}

	private int referrer;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent and a missing extra both leave referrer at 0.
		if (intent != null) {
			referrer = intent.getIntExtra("referrer", 0);
		} else {
			referrer = 0;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		audioEngine.setSuspended(false);
		return binder;
	}

}
