/*
 * Landscape launcher with no title bar; each of its two game views, when tapped, starts
 * ListNetworkActivity and passes that game's ID as the appID extra.
 */
package com.garvario.samsung.gamepad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garvario.utils.Util;

/**
 * Landscape launcher. The player picks a game, and the device list opens with that game's app ID.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Android only accepts a window feature before content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		initGame(R.id.dartGame, Util.GAMEID.DART);
		initGame(R.id.speedupGame, Util.GAMEID.SPEEDUP);
	}

	/**
	 * The game is final so that the anonymous click listener can keep it for later taps.
	 */
	private void initGame(int viewId, final Util.GAMEID game) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ListNetworkActivity.class);
				intent.putExtra("appID", game.getId());
				startActivity(intent);
			}
		});
	}
}
