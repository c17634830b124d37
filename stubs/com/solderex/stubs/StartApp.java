/*
 * The start, not a test: runs the app under Robolectric, its Android host here, as Android would.
 * The relay board stand-in is paired with Bluetooth on; the launcher from the manifest's launcher
 * intent lists the paired devices; the board is picked, and the control screen connects and takes
 * the start-up temperature and time. It prints what the screens show, then leaves the screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.solderex.stubs;

import static com.solderex.stubs.AppHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorio.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		RelayBoard board = RelayBoard.pair("Relay board", "00:11:22:33:44:55");
		board.setTemperature("21.47");
		board.answer("attime=12:00:00");

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView devices = (ListView) launcher.findViewById(R.id.lstDevices);
		int picked = -1;
		for (int i = 0; i < devices.getCount(); i++) {
			String row = (String) devices.getItemAtPosition(i);
			System.out.println("Device: " + row.replace('\n', ' '));
			if (row.endsWith(board.device.getAddress())) {
				picked = i;
			}
		}
		devices.performItemClick(null, picked, picked);
		Intent open = shadowOf(launcher).getNextStartedActivity();

		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
		waitUntil(() -> board.isConnected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final TextView temp = (TextView) controller.get().findViewById(R.id.txt_temp);
		final TextView time = (TextView) controller.get().findViewById(R.id.txt_time);
		waitUntil(() -> temp.getText().length() > 5 && time.getText().length() > 5);
		System.out.println(temp.getText());
		System.out.println(time.getText());
		controller.pause().stop();
		waitUntil(() -> !board.isConnected());
	}
}
