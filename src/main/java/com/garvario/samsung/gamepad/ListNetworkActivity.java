/*
 * Lists Samsung remote-control receivers found on the local network over UPnP and connects to the
 * one the user picks. onResume builds the adapter over listDevice and binds the Cling UPnP
 * service. Once bound, the service connection loads the devices already known, registers
 * BrowseRegistryListener and searches for the RemoteControlReceiver type. Each listener change is
 * applied to listDevice on the UI thread, and the refresh button clears the list and searches
 * again. Picking a row asks for a player name, connects through SmartTVConnect on a worker thread
 * and, on success, opens GamepadActivity with the connection settings.
 */
package com.garvario.samsung.gamepad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvario.utils.SmartTVConnect;
import com.garvario.utils.Util;
import com.garvario.utils.upnpdevice.DeviceDisplay;
import com.garvario.utils.upnpdevice.DeviceDisplayArrayAdapter;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.message.header.DeviceTypeHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class ListNetworkActivity extends ListActivity {

	/**
	 * Backing list of the adapter; it is changed only on the UI thread, from runOnUiThread blocks
	 * or click handlers.
	 */
	ArrayList<DeviceDisplay> listDevice = new ArrayList<DeviceDisplay>();
	/**
	 * Null until onResume, which creates a new adapter on every resume.
	 */
	DeviceDisplayArrayAdapter listAdapter = null;

	/**
	 * Created only while a connection is being made; deviceAdded also dismisses it when it exists.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Null until the service is bound and again after it disconnects, so each use checks for null
	 * first.
	 */
	private AndroidUpnpService upnpService;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.listnetwork);

		Button btnRefresh = (Button) this.findViewById(R.id.btnRefresh);

		// Set before any Util.getString call in the dialogs below.
		Util.setContext(this.getApplicationContext());

		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshNetwork();
				}

				protected void refreshNetwork() {
					listDevice.clear();
					// The list is emptied at once; removing all remote devices from the registry
					// and searching again means only devices that answer reappear.
					listAdapter.notifyDataSetChanged();

					if (upnpService != null) {
						upnpService.getRegistry().removeAllRemoteDevices();
						upnpService.getControlPoint().search(
								new DeviceTypeHeader(deviceType));
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			listAdapter = new DeviceDisplayArrayAdapter(
					ListNetworkActivity.this, listDevice);
			setListAdapter(listAdapter);
			// Bound on the application context, matching the unbind in onDestroy; BIND_AUTO_CREATE
			// starts the service if needed.
			getApplicationContext().bindService(
					new Intent(this, AndroidUpnpServiceImpl.class),
					serviceConnection, Context.BIND_AUTO_CREATE);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Only the app ID is taken from the extras; host and name come later from the picked
			// row and the dialog.
			SmartTVConnect.setAppID(bundle.getString("appID"));

			SmartTVConnect.setContext(this.getApplicationContext());
			
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (upnpService != null) {
				// The listener is removed before unbinding so the registry stops calling into this
				// destroyed activity; exceptions, such as unbinding when not bound, are swallowed.
				upnpService.getRegistry().removeListener(registryListener);
			}
			// Unbind UPnP service
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes listDevice directly, since the adapter shows that list in order.
		final String host = listDevice.get(position).getHostIP();
		
		final EditText txtName = new EditText(this);
		txtName.setText("");
		
		new AlertDialog.Builder(ListNetworkActivity.this)
		.setTitle(Util.getString(R.string.tit_input_name))		
		.setView(txtName)
		.setPositiveButton(Util.getString(R.string.tit_connect), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			String s = txtName.getText().toString();											
			// All whitespace is stripped, for example " Living Room " becomes "LivingRoom". An
			// empty name does nothing and the dialog just closes.
			s = s.trim().replaceAll("\\s+|\\n|\\r", "");
					
			if(s.equalsIgnoreCase(""))
			{
				
			}else
			{						
				progressDialog = ProgressDialog.show(ListNetworkActivity.this, "", Util.getString(R.string.tit_loading));
				
            	SmartTVConnect.setHost(host);
				SmartTVConnect.setName(s);
    			SmartTVConnect.setMessage("{\"direction\":\"connect\"}");
    			
				// The network calls block, so they run on a new thread while the dialog shows, and
				// the result is handled on the UI thread.
				new Thread() {
					public void run() {
						// Any earlier connection is dropped before connecting under the tag "nw".
						SmartTVConnect.disconnect();

						final int ret = SmartTVConnect.connect("nw");
						runOnUiThread(new Runnable() {
							public void run() {

								// 1 means the connection succeeded
								if (ret == 1) {
									progressDialog.dismiss();

									Bundle bundle = new Bundle();
									Intent intent = new Intent(ListNetworkActivity.this,
											GamepadActivity.class);
									bundle.putString("appID", SmartTVConnect.getAppID());
									bundle.putString("host", SmartTVConnect.getHost());
									bundle.putString("deviceId", SmartTVConnect.getDeviceID());
									bundle.putString("deviceName", SmartTVConnect.getName());

									intent.putExtras(bundle);

									startActivity(intent);
									// Finishing means back from the gamepad does not return to
									// this list.
									finish();

								}else
								{
									progressDialog.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(ListNetworkActivity.this);
									AlertDialog alertDialog = builder.create();
									alertDialog.setMessage("Cannot connect to Smart TV.");

									// OK only dismisses, so the user can pick another device.
									alertDialog.setButton("OK", new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.cancel();
										}

									});

									alertDialog.show();
								}
							}
						});
					}
				}.start();
				
			}
            }
		})
		.setNegativeButton(Util.getString(R.string.tit_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		}
		})
		.show();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder handed out by AndroidUpnpServiceImpl is used as the AndroidUpnpService
			// itself.
			upnpService = (AndroidUpnpService) service;
			// Clear the list
			listDevice.clear();
			// Add the devices already known to the registry
			for (Device device : upnpService.getRegistry().getDevices()) {
				registryListener.deviceAdded(device);
			}
			// Get ready for future device advertisements
			upnpService.getRegistry().addListener(registryListener);
			// Now send search request
			upnpService.getControlPoint().search(new DeviceTypeHeader(deviceType));
		}

		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}
	};

	/**
	 * Used both as the search filter and as the type deviceAdded accepts; only devices whose type
	 * equals it are listed.
	 */
	private DeviceType deviceType = new DeviceType("samsung.com",
			"RemoteControlReceiver", 1);
	private BrowseRegistryListener registryListener = new BrowseRegistryListener();

	/**
	 * Maps Cling registry events onto deviceAdded and deviceRemoved, which move every list change
	 * onto the UI thread because the events can arrive on other threads.
	 */
	public class BrowseRegistryListener extends DefaultRegistryListener {
		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
			// The device is added as soon as discovery starts, before its descriptors are fetched.
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ListNetworkActivity.this.getApplicationContext(),
							"Discovery failed of '" + device.getDisplayString() + "': "
							+ (ex != null ? ex.toString() : "Couldn't retrieve device/service descriptors"),
							Toast.LENGTH_LONG
							).show();
				}
			});
			// A device whose discovery failed is removed after the toast.
			deviceRemoved(device);
		}

		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			deviceAdded(device);
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			deviceRemoved(device);
		}

		public void deviceAdded(final Device device) {
			runOnUiThread(new Runnable() {
				public void run() {
					// indexOf relies on DeviceDisplay equality. A known device is replaced at the
					// same index, so the order holds: with [A, B], B seen again becomes [A, B'].
					if (device.getType().equals(deviceType)) {
						DeviceDisplay d = new DeviceDisplay(device);
						int position = listDevice.indexOf(d);
						if (position >= 0) {
							// Device already in the list, re-set new value at same position
							listDevice.remove(d);
							listDevice.add(position, d);
						} else {
							listDevice.add(d);
						}

						listAdapter.notifyDataSetChanged();

						TextView txt = (TextView) findViewById(R.id.txt_device_loading);

						// A device was just added, so the list is not empty and the else branch
						// clears the hint and dismisses any progress dialog.
						if (listDevice.isEmpty()) {
							txt.setText(R.string.loading);
						} else {
							txt.setText("");

							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
				}
			});
		}

		public void deviceRemoved(final Device device) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Removal does not check the type and also relies on DeviceDisplay equality;
					// an emptied list shows the loading text again.
					listDevice.remove(new DeviceDisplay(device));
					listAdapter.notifyDataSetChanged();

					TextView txt = (TextView) findViewById(R.id.txt_device_loading);

					if (listDevice.isEmpty()) {
						txt.setText(R.string.loading);
					} else {
						txt.setText("");
					}
				}
			});
		}
	}
}
