/*
 * Launcher tests under Robolectric. Each test pairs a RelayBoard before building Homescreen,
 * because onCreate reads the bonded devices only once. tapBoard and openControlScreen repeat the
 * launcher's hop to MainActivity, so the control screen gets exactly the extras a real tap builds.
 * The tests cover the row text and extras, the settings screen, the orientation preference and the
 * title tap.
 */
package com.solderex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garnorio.R;
import com.solderex.stubs.RelayBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomescreenTest {

	private RelayBoard board;
	private Homescreen launcher;
	private SharedPreferences settings;

	@Before
	public void openLauncher() {
		// Must come before buildActivity, or the list would be built with no bonded board.
		board = RelayBoard.pair("Relay board", "00:11:22:33:44:55");
		launcher = Robolectric.buildActivity(Homescreen.class).setup().get();
		settings = PreferenceManager.getDefaultSharedPreferences(launcher);
	}

	private Intent tapBoard() {
		((ListView) launcher.findViewById(R.id.lstDevices)).performItemClick(null, 0, 0);
		// Pops the newest started intent, so each tap returns its own intent and not an earlier
		// one.
		return shadowOf(launcher).getNextStartedActivity();
	}

	private MainActivity openControlScreen() {
		// Built from the launcher's own intent, so the preferences committed before the call reach
		// MainActivity through the extras and its own reads.
		return Robolectric.buildActivity(MainActivity.class, tapBoard()).setup().get();
	}

	@Test
	public void listsThePairedBoardAndATapOpensItWithTheSettings() {
		ListView devices = (ListView) launcher.findViewById(R.id.lstDevices);
		// Only the one paired board is bonded, so there is exactly one row.
		assertEquals(1, devices.getCount());
		assertEquals("Relay board\n00:11:22:33:44:55", devices.getItemAtPosition(0));
		Intent intent = tapBoard();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(board.device, intent.getParcelableExtra("com.solderex.SOCKET"));
		assertEquals("00001101-0000-1000-8000-00805F9B34FB", intent.getStringExtra("com.solderex.uuid"));
		assertEquals(50000, intent.getIntExtra("com.solderex.buffersize", 0));

		// commit() writes at once, and the click handler reads preferences at tap time, so the
		// next tap must carry the new UUID and pass.
		settings.edit().putString("prefUuid", "00001101-0000-1000-8000-00805F9B34FC").putString("prefPass", "654321").commit();
		intent = tapBoard();
		assertEquals("00001101-0000-1000-8000-00805F9B34FC", intent.getStringExtra("com.solderex.uuid"));
		assertEquals("654321", intent.getStringExtra("com.solderex.pass"));
	}

	@Test
	public void settingsMenuOpensTheOrientationUuidAndPassSettings() {
		shadowOf(launcher).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		ListPreference orientation = (ListPreference) preferences.findPreference("prefOrientation");
		// The orientation entries' stored values, which MainActivity maps to screen orientations
		// in the last test.
		assertArrayEquals(new String[] {"Landscape", "Portrait", "Sensor"}, orientation.getEntryValues());
		// Opening the settings screen is expected to leave the Serial Port Profile UUID stored as
		// prefUuid; getString returns the null fallback when nothing is stored.
		assertEquals("00001101-0000-1000-8000-00805F9B34FB",
				preferences.getPreferenceManager().getSharedPreferences().getString("prefUuid", null));
		assertEquals("Pass", preferences.findPreference("prefPass").getTitle());
	}

	@Test
	public void orientationSettingTurnsTheControlScreen() {
		// Each openControlScreen builds a fresh MainActivity, so each one picks up the value
		// committed just before it.
		settings.edit().putString("prefOrientation", "Landscape").commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, openControlScreen().getRequestedOrientation());
		settings.edit().putString("prefOrientation", "Portrait").commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openControlScreen().getRequestedOrientation());
		settings.edit().putString("prefOrientation", "Sensor").commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, openControlScreen().getRequestedOrientation());
	}

	@Test
	public void tappingTheTitleOpensTheMakersPage() {
		MainActivity activity = openControlScreen();
		// The title view is found by the framework's id name in the android package; getIdentifier
		// gives 0 when no such id exists.
		activity.findViewById(activity.getResources().getIdentifier("action_bar_title", "id", "android")).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://www.vendor.example"), intent.getData());

		// Under Material the action bar is a Toolbar with no such title view: the screen still opens.
		ActivityController<MainActivity> material = Robolectric.buildActivity(MainActivity.class, tapBoard());
		// The theme is set before setup(), so onCreate inflates under Material, where the title
		// view is missing.
		material.get().setTheme(android.R.style.Theme_Material);
		// Finding btn_on shows that onCreate ran to the end without the title view.
		assertNotNull(material.setup().get().findViewById(R.id.btn_on));
	}
}
