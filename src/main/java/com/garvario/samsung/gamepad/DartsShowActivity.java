/*
 * Drives a dart-throwing screen that turns phone motion into JSON messages for the TV. onCreate
 * copies appID, host and deviceName from the launching intent into SmartTVConnect. onResume starts
 * accelerometer listening and registers this activity as the SmartTVConnect callback, and the
 * sensor callbacks then post "point" and "throw" messages. A touch listener on the throw image
 * steps AccelerometerManager's action through pause, point, keep and throw. Results reach
 * onRunningFinished in two steps: a new result is first stored in calledScreen, and a later
 * callback acts on it by ending the game or leaving the screen.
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

public class DartsShowActivity extends Activity implements AccelerometerListener, LongRunningCallback <String> {

	/**
	 * Static, so the value outlives a single instance; onCreate resets all three flags before any
	 * callback can arrive. Holds the last screen name reported by the TV, or "" when none is
	 * pending.
	 */
	private static String calledScreen;
	/**
	 * Set once an "end" or "main" result has already stopped sensing and polling.
	 */
	private static boolean is_end_game;
	/**
	 * Becomes true on the first error-free callback.
	 */
	private static boolean is_started;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature has to run before setContentView, which is why the layout is set
		// after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_darts_show);		
		
		calledScreen = "";
		is_end_game = false;
		is_started = false;		
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
				
		// The extras are required: with none, getExtras returns null and these calls throw inside
		// onCreate.
		SmartTVConnect.setContext(getApplicationContext());
		SmartTVConnect.setAppID(bundle.getString("appID"));
		SmartTVConnect.setHost(bundle.getString("host"));
		SmartTVConnect.setName(bundle.getString("deviceName"));					
		
		final ImageView imageView = (ImageView) findViewById(R.id.ic_setting_dartsshowcontrol);		
		imageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	imageView.setImageResource(R.drawable.bg_throw_touched);
		        	// A press advances the action one step, "pause" to "point" and "point" to
		        	// "keep"; any other action is left as it is. For example, pressing while
		        	// pointing gives "keep", and the release below turns it into "throw".
		        	if(AccelerometerManager.getAction().equalsIgnoreCase("pause"))
		        	{
		        		AccelerometerManager.setAction("point");
		        	}else if(AccelerometerManager.getAction().equalsIgnoreCase("point"))
		        	{
		        		AccelerometerManager.setAction("keep");
		        	}
			        break;			 
		        case MotionEvent.ACTION_UP:
		        	// Only a press that reached "keep" fires on release; it sets "throw" and
		        	// restores the untouched image.
		        	if(AccelerometerManager.getAction().equalsIgnoreCase("keep"))
		        	{
		        		AccelerometerManager.setAction("throw");
		        		imageView.setImageResource(R.drawable.bg_throw);
		        	}			          
			        break;
		        }
				// Returning true consumes the event, so this view keeps getting the ACTION_UP of
				// the same gesture.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		Log.d("DartsShowActivity", "onPause");
		
		try {								
			// Teardown is skipped after an end or main result, because those paths have already
			// stopped the polling themselves.
			if(!is_end_game)
			{
				if (AccelerometerManager.isListening()) {
					AccelerometerManager.stopListening();
				}
				SmartTVConnect.stopSmartConnect();
				SmartTVConnect.disconnect();
			}			
		} catch (Exception e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		try {
			// configure runs with this activity before support is checked, and each resume resets
			// the action to "point", so aiming starts over after a pause.
			AccelerometerManager.configure(this);

			if (AccelerometerManager.isSupported()) {
				AccelerometerManager.startListening(this);
				AccelerometerManager.setAction("point");
			}			
			
			SmartTVConnect.setCallback(this);
			SmartTVConnect.startSmartConnect();
		} catch (Exception e) {}		
	}
	
	@Override
	public void onBackPressed() {
		// setCancelable(false) means only the buttons close the dialog; "Yes" stops polling,
		// disconnects and finishes, and "No" just dismisses.
		new AlertDialog.Builder(DartsShowActivity.this)
				.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SmartTVConnect.stopSmartConnect();
						SmartTVConnect.disconnect();
						DartsShowActivity.this.finish();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public Context getContext() {		
		return this;
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		// Example: x=1.5, y=-0.2, z=9.8 posts {"direction":"point","x":1.5,"y":-0.2,"pitch":9.8},
		// with z sent under the key "pitch".
		SmartTVConnect.setMessage("{\"direction\":\"point\",\"x\":"+x+",\"y\":"+y+",\"pitch\":"+z+"}");
		SmartTVConnect.postMessage();
	}

	@Override
	public void onShake(float force) {
		// Example: a force of 12.5 posts {"direction":"throw","velocity":12.5}.
		SmartTVConnect.setMessage("{\"direction\":\"throw\",\"velocity\":"+force+"}");
		SmartTVConnect.postMessage();
	}

	@Override
	public void onRunningFinished(String result, Exception error) {	
				
		// Errors are only logged and leave calledScreen unchanged.
		if(error != null)
		{
			Log.d("DartsShowActivity", "onRunningFinished: "+error.getMessage());
		}else
		{
			is_started = true;
			
			// A non-empty result that differs from the stored screen is recorded; an empty or
			// repeated result lets the stored screen take effect. Example: {"message":"end"}
			// stores "end", and the next callback returning "" or that same text runs the end
			// branch.
			if(!result.equalsIgnoreCase("") && !calledScreen.equalsIgnoreCase(result))
			{
				if(!result.equalsIgnoreCase(""))
				{
					Log.d("DartsShowActivity", "onRunningFinished result: "+result);
					
					try {
						JSONObject json = Util.str2Json(result);
						
						if(json != null)
						{
							// A Status of TERMINATED maps to "main", and any other Status is
							// ignored. Without Status, a non-empty message becomes the screen
							// name; when str2Json returns null, the raw text is used as the name.
							if(json.has("Status"))
							{
								if(json.getString("Status").equalsIgnoreCase("TERMINATED"))
								{
									calledScreen = "main";
								}
							}else
							{								
								if(json.has("message") && !json.getString("message").equalsIgnoreCase(""))
									calledScreen = json.getString("message");										
							}							
						}else
						{
							calledScreen = result;
						}
						
						Log.d("DartsShowActivity", "result calledScreen: "+calledScreen);
						
					} catch (JSONException e) {
						Log.d("DartsShowActivity", "JSONException: "+e.getMessage());
					}
				}		
			}else if(!calledScreen.equalsIgnoreCase(""))
			{
				Intent nextIntent = null;
								
				// "end" stops sensing and polling but does not disconnect, then hands the
				// connection settings to a new GamepadActivity. Any name other than "end" or
				// "main" leaves nextIntent null, so nothing happens.
				if(calledScreen.equalsIgnoreCase("end"))
				{
					if (AccelerometerManager.isListening()) {
						AccelerometerManager.stopListening();
					}
					SmartTVConnect.stopSmartConnect();
					Log.d("DartsShowActivity", "onRunningFinished: stop game");
					nextIntent = new Intent(getApplicationContext(), GamepadActivity.class);	
					is_end_game = true;
				}
				else if(calledScreen.equalsIgnoreCase("main"))
				{
					// "main" closes this screen without starting another one.
					Log.d("DartsShowActivity", "onRunningFinished: main screen");
					is_end_game = true;
					if (AccelerometerManager.isListening()) {
						AccelerometerManager.stopListening();
					}
					SmartTVConnect.stopSmartConnect();
					this.finish();
				}
				
				if (nextIntent != null) {
					finish();
					Bundle bundle = new Bundle();

					bundle.putString("appID", SmartTVConnect.getAppID());
					bundle.putString("host", SmartTVConnect.getHost());
					bundle.putString("deviceId", SmartTVConnect.getDeviceID());
					bundle.putString("deviceName", SmartTVConnect.getName());					

					nextIntent.putExtras(bundle);
					startActivityForResult(nextIntent, -1);
				}
			}
		}
	}	
}
