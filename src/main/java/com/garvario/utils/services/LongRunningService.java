/*
 * Started service that, on each start, reads a Messenger plus delay and interval values from the
 * intent extras and runs a Timer that repeatedly calls onSetData on the timer's background thread.
 * onSetData builds a Message holding a "result" string and sends it through the shared static
 * messenger, and subclasses override it to change that payload. onDestroy cancels the timer and
 * clears the field so a later start schedules afresh.
 */
package com.garvario.utils.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LongRunningService extends Service{
	/**
	 * Static, so every instance and the timer task share it; each start replaces it, so later
	 * ticks go to the most recent caller's Messenger.
	 */
	protected static Messenger messenger; 
	protected static Timer timer; 
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		 super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try
		{
			super.onStartCommand(intent, flags, startId);
			
			//get the MESSENGER
			messenger = (Messenger)intent.getExtras().get("handler");
			// A missing key yields 0 from getInt; a non-positive interval or negative delay makes
			// Timer.schedule throw, which the catch below turns into START_NOT_STICKY.
			int interval = intent.getExtras().getInt("interval");
			int delay = intent.getExtras().getInt("delay");
			
			// run the update task periodically. A start while the timer runs keeps that timer: its
			// task can be scheduled only once, and onDestroy cancels only the timer held here.
			if (timer == null) {
				timer = new Timer(); 
				timer.schedule(updateTask, delay, interval); 
			}
			
			Log.d("LongRunningService","onStartCommand");
			
			// START_STICKY asks the system to recreate the service if it is killed.
			return Service.START_STICKY;
		}
		catch (Exception ex)
		{
			Log.d("LongRunningService", "onStartCommand ERROR:" + ex.getMessage());
			return Service.START_NOT_STICKY;
		}
	  }

	
	@Override
	  public void onDestroy() {
	    super.onDestroy();

	    try
		 {
	    	// The service stops, stop the timer
			timer.cancel();
			// Clearing the static field lets the next onStartCommand create and schedule a new
			// timer.
			timer = null;
		 }catch(Exception ex)
		  {
			Log.d("LongRunningService", "onDestroy ERROR Exception: " + ex.getMessage());
		  }
	}	
	
	  private TimerTask updateTask = new TimerTask() { 
	        @Override 
	        public void run() { 
	        	onSetData();
	        }     
	   }; 
	   
	 protected void onSetData() 
	 {	
		 try
		 {
	        // send the message 
	        Message msg = Message.obtain(); 
	        Bundle b = new Bundle(); 
	        // The current milliseconds are appended, so each tick's text differs from the last.
	        b.putString("result","value" + System.currentTimeMillis());
	        msg.setData(b); 
	        // send from messenger
	        messenger.send(msg); 
	        } 
	        catch(RemoteException ex) 
	        {
	        	Log.d("LongRunningService", "onSetData ERROR RemoteException: " + ex.getMessage());
	        }  
	        catch(Exception ex)
	        {
	        	Log.d("LongRunningService", "onSetData ERROR Exception: " + ex.getMessage());
	        }  
	 } 
}
