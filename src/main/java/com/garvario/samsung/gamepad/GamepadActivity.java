/*
 * Shows a D-pad and a start button that send direction messages to the TV through SmartTVConnect,
 * and moves to other screens according to what the TV reports. onResume loads the connection
 * settings from the intent extras and starts SmartTVConnect with this activity as the callback.
 * onPause tears the connection down unless a "play" handoff is under way. onRunningFinished works
 * in two steps: a new result is stored in calledScreen, and a later empty or repeated result
 * triggers the screen change.
 */
package com.garvario.samsung.gamepad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.Util;
import com.garvario.utils.sensor.AccelerometerManager;
import com.garvario.utils.services.LongRunningCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GamepadActivity extends Activity implements LongRunningCallback<String> {

	/**
	 * Static and shared by every instance; "" means nothing is pending. When it is "play" at pause
	 * time, onPause skips stopping and disconnecting, so the game screen inherits the open
	 * connection.
	 */
	private static String calledScreen;
	private static boolean is_started;	
	/**
	 * Starts at 1 and is replaced only when a message result carries an integer has_gage; it is
	 * forwarded to the next screen.
	 */
	private int has_gage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_gamepad);
						
		initButton();
		is_started = false;
		
		Log.d("GamepadActivity", "onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_started = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			Log.d("GamepadActivity", "onPause" + calledScreen);
			// Any other value, including "save_screen", "dis" or "", stops listening, polling and
			// the connection; calledScreen is then cleared either way.
			if(!calledScreen.equalsIgnoreCase("play"))
			{
				if (AccelerometerManager.isListening()) {
					AccelerometerManager.stopListening();
				}
				SmartTVConnect.stopSmartConnect();
				SmartTVConnect.disconnect();
			}
			
			calledScreen = "";
			
		} catch (Exception e) {
			Log.d("GamepadActivity", "onPause " + e.toString());
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			
			calledScreen = "";
			
			// The settings are reloaded from the extras on every resume, with this activity as the
			// context.
			SmartTVConnect.setContext(this);
			SmartTVConnect.setAppID(bundle.getString("appID"));
			SmartTVConnect.setHost(bundle.getString("host"));
			SmartTVConnect.setName(bundle.getString("deviceName"));					
			
			SmartTVConnect.setCallback(this);
			SmartTVConnect.startSmartConnect();
					
		} catch (Exception e) {
			Log.d("GamepadActivity onResume", e.getMessage());
		}
	}	

	@Override
	public void onBackPressed() {
		// Back exits at once, without asking for confirmation.
		SmartTVConnect.stopSmartConnect();
		SmartTVConnect.disconnect();
		finish();
		is_started = false;
	}	

	private void initButton() {
		ImageView imageView = (ImageView) findViewById(R.id.keyLeft);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SmartTVConnect.setMessage("{\"direction\":\"left\"}");
				
				// If posting fails, the button reconnects once under a tag naming it and resends
				// only when connect returns 1. The right, down and enter keys do the same.
				if(!SmartTVConnect.postMessage())
				{
					if(SmartTVConnect.connect("GamepadActivity.leftButton") == 1)
						SmartTVConnect.postMessage();
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.keyRight);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SmartTVConnect.setMessage("{\"direction\":\"right\"}");
				
				if(!SmartTVConnect.postMessage())
				{
					if(SmartTVConnect.connect("GamepadActivity.rightButton") == 1)
						SmartTVConnect.postMessage();
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.keyUp);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unlike the other keys, up posts once and does not reconnect when posting fails.
				SmartTVConnect.setMessage("{\"direction\":\"up\"}");
				SmartTVConnect.postMessage();
			}
		});

		imageView = (ImageView) findViewById(R.id.keyDown);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SmartTVConnect.setMessage("{\"direction\":\"down\"}");
				
				if(!SmartTVConnect.postMessage())
				{
					if(SmartTVConnect.connect("GamepadActivity.downButton") == 1)
						SmartTVConnect.postMessage();
				}
			}
		});

		Button button = (Button) findViewById(R.id.keyStart);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SmartTVConnect.setMessage("{\"direction\":\"enter\"}");
								
				if(!SmartTVConnect.postMessage())
				{
					if(SmartTVConnect.connect("GamepadActivity.enterButton") == 1)
						SmartTVConnect.postMessage();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onRunningFinished(String result, Exception error) {

		if(error == null)
		{
			is_started = true;
			
			// Record step: a non-empty result that differs from calledScreen is parsed and stored;
			// an empty or repeated result falls through to the transition below.
			if(!result.equalsIgnoreCase("") && !calledScreen.equalsIgnoreCase(result))
			{
				try {					
					JSONObject json = Util.str2Json(result);
					
					if(json != null)
					{
						if(json.has("Status"))
						{
							if(json.getString("Status").equalsIgnoreCase("TERMINATED"))
							{
								calledScreen = "main";
							}
						}else
						{
							if(json.has("message") && !json.getString("message").equalsIgnoreCase(""))
							{	
								try {
									// has_gage is optional: getInt throws when it is missing or
									// not a number, and the earlier value is kept. Example:
									// {"message":"play","has_gage":0} sets has_gage to 0 and
									// calledScreen to "play".
									has_gage = json.getInt("has_gage");
								} catch (JSONException e) {
									
								}
								
								calledScreen = json.getString("message");								
							}
						}						
					}else
					{
						calledScreen = result;
					}					
					
				} catch (JSONException e) {
					Log.d("GamepadActivity", "JSONException: "+e.getMessage());
				}			
				
			}else if(!calledScreen.equalsIgnoreCase(""))
			{						
				String app_id = SmartTVConnect.getAppID();
				Intent nextIntent = null;
				
				if(calledScreen.equalsIgnoreCase("play"))
				{ 
					// The game screen is chosen by app ID: DART opens DartsShowActivity and
					// SPEEDUP opens SpeedUpActivity; any other ID starts nothing.
					if(app_id.equalsIgnoreCase(Util.GAMEID.DART.getId()))				
						nextIntent = new Intent(this, DartsShowActivity.class);
					else if(app_id.equalsIgnoreCase(Util.GAMEID.SPEEDUP.getId()))
						nextIntent = new Intent(this, SpeedUpActivity.class);
				}				
				else if(calledScreen.equalsIgnoreCase("main"))
				{
					// "main" ends the session and clears calledScreen, so onPause disconnects as
					// well.
					SmartTVConnect.stopSmartConnect();
					SmartTVConnect.disconnect();
					finish();
					
					calledScreen = "";
				}
				else if(calledScreen.equalsIgnoreCase("save_screen"))
				{
					nextIntent = new Intent(getApplicationContext(), SaveScoreActivity.class);
				}
				else if(calledScreen.equalsIgnoreCase("dis"))
				{
					nextIntent = new Intent(getApplicationContext(), ListNetworkActivity.class);
				}
				
				// Before handing off, polling is stopped and the callback is detached, so late
				// results no longer reach this finishing activity. The connection settings and
				// has_gage go to the next screen.
				if (nextIntent != null) {
					finish();
					
					SmartTVConnect.stopSmartConnect();
					
					//disable callback
					SmartTVConnect.setCallback(null);
										
					Bundle bundle = new Bundle();
					bundle.putString("appID", SmartTVConnect.getAppID());
					bundle.putInt("has_gage", has_gage);
					bundle.putString("host", SmartTVConnect.getHost());
					bundle.putString("deviceId", SmartTVConnect.getDeviceID());
					bundle.putString("deviceName", SmartTVConnect.getName());
					
					nextIntent.putExtras(bundle);
					startActivityForResult(nextIntent, -1);
				}					
			}
		}else
		{
			Log.d("GamepadActivity", "onRunningFinished Exception: "+error.getMessage());
		}
	}
}
