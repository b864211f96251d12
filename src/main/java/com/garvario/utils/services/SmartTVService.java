/*
 * Reuses the parent's timer, scheduling and messenger, overriding only the per-tick payload so
 * each message's "result" string is the constant "running".
 */
package com.garvario.utils.services;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class SmartTVService extends LongRunningService {

	@Override
	protected void onSetData() {
		// Catching here keeps an exception from ending the Timer thread and so stopping later
		// ticks.
		try {
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("result", "running");
			msg.setData(b);
			// send from messenger
			messenger.send(msg);
			} catch (RemoteException ex) {
				Log.d("SmartTVService", "onSetData ERROR RemoteException: " + ex.getMessage());
				} catch (Exception ex) {
				Log.d("SmartTVService", "onSetData ERROR Exception: " + ex.getMessage());
				}
		}
}
