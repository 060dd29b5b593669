/*
 * Relays a camera auto-focus result to the Android Handler that setHandler registered, sending the
 * stored message code with the success flag as its object after 1500 ms. The handler is then
 * cleared, so each registration delivers at most one message and any later callbacks are only
 * logged.
 */
package com.jaltavia.superpocket.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusCallbackHandler.class.getSimpleName();

	private Handler handler;
	private int message;

	void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			Message msg = handler.obtainMessage(message, success);
			handler.sendMessageDelayed(msg, 1500L);
			handler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
