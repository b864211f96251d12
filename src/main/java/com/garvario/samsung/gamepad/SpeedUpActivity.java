/*
 * Turns the phone into a steering and pedal controller for a TV racing game. Each accelerometer
 * reading becomes a control message (right, rightup, leftup or left), and touching the accelerator
 * image sends pedal down or up; both go through SmartTVConnect. Reports that arrive through
 * polling are handled in onRunningFinished: an end report hands over to GamepadActivity, and a
 * main or TERMINATED report closes the screen and the connection. The static flag is_end_game ties
 * these together, since onPause tears the connection down unless one of those reports has set it.
 */
package com.garvario.samsung.gamepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.Util;
import com.garvario.utils.sensor.AccelerometerListener;
import com.garvario.utils.sensor.AccelerometerManager;
import com.garvario.utils.services.LongRunningCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedUpActivity extends Activity implements AccelerometerListener, LongRunningCallback<String>{
	/**
	 * These fields are static, so every instance of this screen shares them. onCreate resets them
	 * before each new game.
	 */
	private static String calledScreen;
	private static boolean is_end_game;
	private static boolean is_started;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speed_up);
		
		calledScreen = "";
		is_end_game = false;
		is_started = false;
		
		Bundle bundle = getIntent().getExtras();
		SmartTVConnect.setContext(getApplicationContext());
		//Recover an application id and host if exists			
		SmartTVConnect.setAppID(bundle.getString("appID"));
		SmartTVConnect.setHost(bundle.getString("host"));
		SmartTVConnect.setName(bundle.getString("deviceName"));
		// getInt gives 0 when the key is missing, and 0 hides the pedal. View.INVISIBLE keeps the
		// pedal's space in the layout.
		int has_gage = bundle.getInt("has_gage");	
		final ImageView imageView = (ImageView) findViewById(R.id.accelerator);
		
		if (has_gage == 0)
			imageView.setVisibility(View.INVISIBLE);
	    
		// Returning true consumes ACTION_DOWN, which Android requires for the matching ACTION_UP
		// to reach this listener. Other actions, such as ACTION_CANCEL, send nothing and leave the
		// image unchanged.
		imageView.setOnTouchListener(new View.OnTouchListener() {                
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	imageView.setImageResource(R.drawable.bg_accelerator_down);
	            	// Pedal messages are posted once, with no reconnect attempt.
	            	SmartTVConnect.setMessage("{\"pedal\":\"down\"}");
	            	SmartTVConnect.postMessage();
	            	
	                break;
	            case MotionEvent.ACTION_UP:
	            	imageView.setImageResource(R.drawable.bg_accelerator);
	            	SmartTVConnect.setMessage("{\"pedal\":\"up\"}");
	            	SmartTVConnect.postMessage();
	                
	                break;
	            }
	            return true;
	        }
	    });
	}

	@Override
	public void onBackPressed() {		
		AlertDialog.Builder adb = new AlertDialog.Builder(SpeedUpActivity.this);
		// setCancelable(false) keeps the dialog open until Yes or No is chosen. No just closes it
		// and leaves the game running.
		adb.setMessage("Are you sure you want to exit?").setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				if (AccelerometerManager.isListening())
					AccelerometerManager.stopListening();
				
				SmartTVConnect.stopSmartConnect();
				SmartTVConnect.disconnect();
				
				SpeedUpActivity.this.finish();
			}
		}).setNegativeButton("No", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			// The connection is torn down unless the game has ended. Pausing while moving to
			// GamepadActivity at game end keeps it open.
			if (!is_end_game) {
				// Stopping the sensor here, paired with restarting it in onResume, means no tilt
				// messages are sent while the screen is in the background.
				if (AccelerometerManager.isListening())
					AccelerometerManager.stopListening();

				SmartTVConnect.stopSmartConnect();
				SmartTVConnect.disconnect();										
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// An exception at any step leaves the later steps undone and is not logged.
			AccelerometerManager.configure(this);

			if(AccelerometerManager.isSupported())  { 
				AccelerometerManager.setAction("continue");
				AccelerometerManager.startListening(this);
			}			
			
			SmartTVConnect.setCallback(this);
			SmartTVConnect.startSmartConnect();
			
		} catch (Exception e) {
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRunningFinished(final String result, final Exception error) {
		if (error != null)
		{
			Log.d("SpeedUpActivity",
					"onRunningFinished: " + error.getMessage());
		} else {
			is_started = true;
			// A new non-empty report is stored in calledScreen, and an empty or repeated one acts
			// on the stored value. For example, {"message":"end"} stores end, and the next empty
			// result opens GamepadActivity. A JSON report with an empty message is ignored.
			if (!result.equalsIgnoreCase("") && !calledScreen.equalsIgnoreCase(result)) {
				try {
					JSONObject json = Util.str2Json(result);
					if (json != null) {
						if (json.has("Status")) {
							if (json.getString("Status").equalsIgnoreCase("TERMINATED"))
								calledScreen = "main";
						} else 
							if (json.has("message")) {
								if (!json.getString("message").equalsIgnoreCase(""))
									calledScreen = json.getString("message");
							}
					} else 
						calledScreen = result;
			    }
				catch (JSONException e) {									
				}
			} else {
				Intent intent = null;
				if (calledScreen.equalsIgnoreCase("end")) {
					Log.d("SpeedUpActivity",
							"onRunningFinished: stop game");
					if (AccelerometerManager.isListening())
						AccelerometerManager.stopListening();
					
					intent = new Intent(getApplicationContext(), GamepadActivity.class);
					// is_end_game is set before finish, so the onPause that follows does not
					// disconnect while GamepadActivity takes over.
					is_end_game = true;
				} else if (calledScreen.equalsIgnoreCase("main")) {
					Log.d("SpeedUpActivity",
							"onRunningFinished: main screen");
					// main also sets is_end_game, but this branch disconnects by itself.
					// calledScreen is not reset here; the next onCreate resets it.
					is_end_game = true;
										
					if (AccelerometerManager.isListening())
						AccelerometerManager.stopListening();
					
					SmartTVConnect.stopSmartConnect();
					SmartTVConnect.disconnect();
					finish();
				}
				if (intent != null) {
                	SmartTVConnect.stopSmartConnect();
                	finish();                	
                	calledScreen = "";
                	
                	// No has_gage is passed on; the bundle holds only appID, host, deviceId and
                	// deviceName.
                	Bundle bundle = new Bundle();
        			bundle.putString("appID", SmartTVConnect.getAppID());
        			bundle.putString("host", SmartTVConnect.getHost());
        			bundle.putString("deviceId", SmartTVConnect.getDeviceID());
        			bundle.putString("deviceName", SmartTVConnect.getName() );

        			intent.putExtras(bundle);
        			// A negative request code means no result is delivered back.
        			startActivityForResult(intent, -1);
                }
			}
		}		
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		String msg = "";
			// The tilt is rounded to 4 places. For example, y=2.5 gives right, 0.3 rightup, 0 or
			// -1 leftup, and -2 or -2.5 left.
			if (Util.Round(y,4) >= 2) {
				msg = "{\"control\":\"right\"}";
			} else if (Util.Round(y,4) > 0) {
				msg = "{\"control\":\"rightup\"}";				
			} else if (Util.Round(y,4) > -2) {
				msg = "{\"control\":\"leftup\"}";				
			} else if (Util.Round(y,4) <= -2) {
				msg = "{\"control\":\"left\"}";
			} 
		// Each reading that maps to a direction is posted at once, with no reconnect attempt.
		if (!msg.equalsIgnoreCase("")) {
			SmartTVConnect.setMessage(msg);
			SmartTVConnect.postMessage();
		}
	}

	@Override
	public void onShake(float force) {
		
	}

	@Override
	public Context getContext() {
		return this;
	}
}
