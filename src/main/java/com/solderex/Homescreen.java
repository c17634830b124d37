/*
 * Lists the phone's bonded Bluetooth devices as rows and keeps the device objects in a second list
 * in the same order, so a tapped position picks its device. A tap reads the UUID and pass from the
 * default shared preferences at that moment and starts MainActivity with them, the device and a
 * buffer size as extras.
 */
package com.solderex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnorio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Lists the paired devices, and a tap opens MainActivity on that device with the
 * UUID and pass from the settings.
 */
public class Homescreen extends Activity {

	/**
	 * Filled in the same loop as the row strings in onCreate, so index i here is row i in the list
	 * view.
	 */
	private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homescreen);
		List<String> rows = new ArrayList<String>();
		// The bonded set's iteration order decides the row order; both lists follow it, so they
		// stay aligned.
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			mDevices.add(device);
			// Name, newline, address, e.g. "Relay board\n00:11:22:33:44:55".
			rows.add(device.getName() + "\n" + device.getAddress());
		}
		ListView lstDevices = (ListView) findViewById(R.id.lstDevices);
		lstDevices.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, R.id.lstContent, rows));
		lstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read on each tap rather than in onCreate, so settings saved in
				// PreferencesActivity apply to the next tap without rebuilding this screen.
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Homescreen.this);
				Intent intent = new Intent(Homescreen.this, MainActivity.class);
				intent.putExtra("com.solderex.SOCKET", mDevices.get(position));
				intent.putExtra("com.solderex.uuid",
						sharedPref.getString("prefUuid", "00001101-0000-1000-8000-00805F9B34FB"));
				// Fixed here, not a setting.
				intent.putExtra("com.solderex.buffersize", 50000);
				intent.putExtra("com.solderex.pass", sharedPref.getString("prefPass", ""));
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.homescreen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		// Any other item goes to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
