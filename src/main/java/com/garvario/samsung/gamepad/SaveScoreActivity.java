/*
 * Runs a landscape form that mirrors a score-entry screen on a TV. Each edit or focus change in
 * the name, email or phone field, and each tap on save, play again or exit, is sent through
 * SmartTVConnect as a save_score JSON message. onResume reads the app id, host, device name and
 * has_gage from the launching intent, registers this activity as the callback and starts polling.
 * Reports that reach onRunningFinished are first stored in calledScreen and acted on by a later
 * call: main closes the screen and drops the connection, and play opens the game screen for the
 * current app id.
 */
package com.garvario.samsung.gamepad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.Util;
import com.garvario.utils.services.LongRunningCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveScoreActivity extends Activity implements LongRunningCallback<String> {

	/**
	 * Holds the last screen name taken from a report. It starts empty, so the first non-empty
	 * report is always parsed, and onDestroy reads it to decide whether polling stops.
	 */
	private String calledScreen = "";
	/** The one this screen was given, unless a report carries has_gage; passed on to the game screen. */
	private int has_gage;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The title feature has to be requested before setContentView adds the layout, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_save_score);
		
		initButton();
		initInput();
	}

	private void initInput() {
		// For each field, the text watcher and the focus listener send the same message: focus
		// names the field, and text carries its whole current content, quoted by JSONObject.quote
		// so that quotes or backslashes typed by the user keep the JSON valid. For example, typing
		// Ann into the phone field sends {"direction":"save_score", "focus":"phone","text":"Ann"}.
		final EditText txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtPhone.addTextChangedListener(new TextWatcher() {
			
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
             
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
             
            @Override
            public void afterTextChanged(Editable s) {
                SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"phone\","+
                				"\"text\":"+JSONObject.quote(txtPhone.getText().toString())+"}");
                // The message is posted first. Only when posting reports failure is connect tried,
                // and if it returns 1 the message is posted one more time, with no further retry.
                if (!SmartTVConnect.postMessage())
					if (SmartTVConnect.connect("SaveScoreActivity.txtPhone") == 1)
						SmartTVConnect.postMessage();
            }
        });
		
		txtPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus sends a message and losing it sends nothing, so moving
				// between fields reports just the field that was entered.
				if (hasFocus) {
					SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"phone\","+
							"\"text\":"+JSONObject.quote(txtPhone.getText().toString())+"}");
					if (!SmartTVConnect.postMessage())
						if (SmartTVConnect.connect("SaveScoreActivity.txtPhone") == 1)
							SmartTVConnect.postMessage();
				}				
			}
		});
		
		final EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"email\","+
						"\"text\":"+JSONObject.quote(txtEmail.getText().toString())+"}");
				if (!SmartTVConnect.postMessage())
					if (SmartTVConnect.connect("SaveScoreActivity.txtEmail") == 1)
						SmartTVConnect.postMessage();
			}
		});
		
		txtEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"email\","+
							"\"text\":"+JSONObject.quote(txtEmail.getText().toString())+"}");
					if (!SmartTVConnect.postMessage())
						if (SmartTVConnect.connect("SaveScoreActivity.txtEmail") == 1)
							SmartTVConnect.postMessage();
				}					
			}
		});
		
		final EditText txtName = (EditText) findViewById(R.id.txtName);
		txtName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"name\","+
						"\"text\":"+JSONObject.quote(txtName.getText().toString())+"}");
				if (!SmartTVConnect.postMessage())
					if (SmartTVConnect.connect("SaveScoreActivity.txtName") == 1)
						SmartTVConnect.postMessage();
			}
		});
		
		txtName.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Only the name field asks for the soft keyboard to stay shown while it has
					// focus.
					getWindow().setSoftInputMode(
                            LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"name\","+
							"\"text\":"+JSONObject.quote(txtName.getText().toString())+"}");
					if (!SmartTVConnect.postMessage())
						if (SmartTVConnect.connect("SaveScoreActivity.txtName") == 1)
							SmartTVConnect.postMessage();
				}				
			}
		});
		
	}

	/**
	 * The three buttons send only a focus value (save, play_again or exit) with no text. These
	 * handlers never change the screen; that happens only through reports handled in
	 * onRunningFinished.
	 */
	private void initButton() {
		Button saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"save\"}");
                // Every button passes the txtName label to connect when it reconnects.
                if (!SmartTVConnect.postMessage())
					if (SmartTVConnect.connect("SaveScoreActivity.txtName") == 1)
						SmartTVConnect.postMessage();
			}
		});
		
		Button playButton = (Button) findViewById(R.id.btnPlayAgain);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"play_again\"}");
				if (!SmartTVConnect.postMessage())
					if (SmartTVConnect.connect("SaveScoreActivity.txtName") == 1)
						SmartTVConnect.postMessage();
			}
			
		});
		
		Button exitButton = (Button) findViewById(R.id.btnExit);
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SmartTVConnect.setMessage("{\"direction\":\"save_score\", \"focus\":\"exit\"}");
                if (!SmartTVConnect.postMessage())
					if (SmartTVConnect.connect("SaveScoreActivity.txtName") == 1)
						SmartTVConnect.postMessage();
			}
		});
	}

	@Override
	protected void onResume() {		
		super.onResume();
		
		// Connection settings are read again on every resume. If the intent has no extras, the
		// first getString throws on the null bundle, and the callback and polling are never
		// started.
		try {
			Bundle bundle = getIntent().getExtras();
			//Recover an application id and host if exists			
			SmartTVConnect.setAppID(bundle.getString("appID"));
			SmartTVConnect.setContext(getApplicationContext());
			SmartTVConnect.setHost(bundle.getString("host"));
			SmartTVConnect.setName(bundle.getString("deviceName"));
			// getInt returns 0 when the key is absent.
			has_gage = bundle.getInt("has_gage");
			
			SmartTVConnect.setCallback(this);
			SmartTVConnect.startSmartConnect();
			
		} catch (Exception e) {
			Log.d("SaveScoreActivity onResume", e.getMessage());
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back always drops the connection and stops polling before finishing. onDestroy, by
		// contrast, keeps polling when the screen is left for play.
		SmartTVConnect.disconnect();
		SmartTVConnect.stopSmartConnect();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_save_score, menu);
		return true;
	}	

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		try {
			// Leaving for play, the game screen has already started its own polling: keep it.
			if (!calledScreen.equalsIgnoreCase("play"))
				SmartTVConnect.stopSmartConnect();
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onPause() {		
		super.onPause();
	}

	@Override
	public void onRunningFinished(String result,
			Exception error) {
		// An error is only logged and calledScreen is left as it was, so a pending action still
		// runs on a later successful call.
		if (error != null) {
			Log.d("SaveScoreActivity", "onRunningFinished Exception: " + error.getMessage());
		} else if (!result.equalsIgnoreCase("") && !calledScreen.equalsIgnoreCase(result)) {
			// As on the gamepad, a new report is only stored; a later empty or repeated one acts on it.
			try {
				// When str2Json returns null for the result, the whole result string is stored as
				// the screen name.
				JSONObject json = Util.str2Json(result);
				if (json == null) {
					calledScreen = result;
				} else if (json.has("Status")) {
					if (json.getString("Status").equalsIgnoreCase("TERMINATED"))
						calledScreen = "main";
				} else if (json.has("message") && !json.getString("message").equalsIgnoreCase("")) {
					// optInt keeps the current has_gage when the report lacks that key.
					has_gage = json.optInt("has_gage", has_gage);
					calledScreen = json.getString("message");
				}
			} catch (JSONException e) {
				Log.d("SaveScoreActivity", "JSONException: " + e.getMessage());
			}
		} else if (calledScreen.equalsIgnoreCase("main")) {
			SmartTVConnect.stopSmartConnect();
			SmartTVConnect.disconnect();
			finish();
			calledScreen = "";
		} else if (calledScreen.equalsIgnoreCase("play")) {
			// The game screen is chosen by comparing the app id with the DART and SPEEDUP ids. For
			// any other id no screen starts and calledScreen stays play, so each later empty or
			// repeated result tries again.
			String app_id = SmartTVConnect.getAppID();
			Intent nextIntent = null;
			if (app_id.equalsIgnoreCase(Util.GAMEID.DART.getId()))
				nextIntent = new Intent(this, DartsShowActivity.class);
			else if (app_id.equalsIgnoreCase(Util.GAMEID.SPEEDUP.getId()))
				nextIntent = new Intent(this, SpeedUpActivity.class);

			if (nextIntent != null) {
				// calledScreen is not reset here but stays play, so the onDestroy that follows
				// this finish does not stop polling again. Clearing the callback keeps this
				// closing screen from receiving further reports.
				finish();
				SmartTVConnect.stopSmartConnect();
				SmartTVConnect.setCallback(null);

				// SpeedUpActivity reads appID, host, deviceName and has_gage from this bundle.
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
	}

}
