/*
 * Only logs hits under the started account; the real tracker stores and sends them to Google
 * Analytics.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics for Mobile v1 tracker, which no package registry serves. It
 * sends nothing: it logs the page views and events of the session started by startTracker, with
 * only the members the app calls.
 */
public class GoogleAnalyticsTracker {
	private String account;
	private long sessionStart;

	/** Starts a session for the account; hits outside a session are dropped. */
	public void startTracker(String accountId, Context context) {
		account = accountId;
		sessionStart = System.currentTimeMillis();
	}

	public void trackPageView(String page) {
		record("page " + page);
	}

	public void trackEvent(String category, String action, String label) {
		record("event " + category + "/" + action + "/" + label);
	}

	/** Ends the session and returns its start time (ms); 0 when none was started. */
	public long sessionStamp() {
		record("session end");
		account = null;
		return sessionStart;
	}

	private void record(String hit) {
		if (account != null) {
			Log.d("GoogleAnalyticsTracker", account + " " + hit);
		}
	}
}
