/*
 * Drives MainActivity against a RelayBoard over a Robolectric Bluetooth socket. The board answers
 * on its own thread, and the activity posts results back to the main looper. So every check after
 * an action goes through waitUntil, which keeps idling that looper until the view or the board
 * state matches. board.get asks the board for a stored value, which lets a test see which commands
 * reached it and with what text. Relay and port spinners map position p to relay or port p + 1, as
 * the tests below show.
 */
package com.solderex;

import static com.solderex.stubs.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnorio.R;
import com.solderex.stubs.RelayBoard;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Toast text the activity shows once its socket is connected; tests wait for it before sending
	 * commands.
	 */
	private static final String CONNECTED = "Connected to device";

	private RelayBoard board;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** Opens the control screen on the paired board with these extras, as the launcher does. */
	private void open(String uuid) {
		// Pairing registers the board under its address, so the socket the activity opens to this
		// device is attached to it.
		board = RelayBoard.pair("Relay board", "00:11:22:33:44:55");
		Intent intent = new Intent()
				.putExtra("com.solderex.SOCKET", board.device)
				.putExtra("com.solderex.uuid", uuid)
				.putExtra("com.solderex.buffersize", 50000)
				.putExtra("com.solderex.pass", "123456");
		// setup() runs create, start, resume and the first layout, so the views exist and the
		// connect has begun.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}

	private void openConnected() throws Exception {
		// SERIAL_PORT is the only UUID the board accepts.
		open(RelayBoard.SERIAL_PORT.toString());
		waitUntil(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void select(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// The spinner's selection listener runs from the main looper, so it is idled before the
		// next click uses the new position.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithItsViewsAndConnectsBehindAProgressDialog() throws Exception {
		open(RelayBoard.SERIAL_PORT.toString());
		// The progress dialog is already showing when setup() returns, before the connect
		// finishes.
		ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connecting", shadowOf(connecting).getMessage());
		waitUntil(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(connecting.isShowing());
		assertTrue(board.isConnected());
		assertEquals(View.GONE, activity.findViewById(R.id.tbl_timer).getVisibility());
		// Five relays and six ports, matching the relay1 to relay5 and port1 to port6 keys the
		// board knows.
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
		assertEquals(6, ((Spinner) activity.findViewById(R.id.spinner1)).getCount());
	}

	@Test
	public void refusedConnectShowsAToastAndClosesTheScreen() throws Exception {
		// Any UUID but SERIAL_PORT makes the board refuse the connect, so the activity must toast
		// and finish.
		open("00000000-0000-1000-8000-00805F9B34FB");
		waitUntil(() -> activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect to device."));
		assertFalse(board.isConnected());
	}

	@Test
	public void temperatureThenTimeAreShownThreeSecondsAfterOpening() throws Exception {
		openConnected();
		// Both values are set before the three seconds pass, so the reads the activity makes then
		// find them.
		board.setTemperature("19.875");
		board.answer("attime=08:15:00");
		// Moves the main looper's clock on by three seconds, which runs the delayed start-up reads
		// of temperature and time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The board's clock keeps running from 08:15:00, so only the first digit of the seconds is
		// fixed.
		waitUntil(() -> text(R.id.txt_time).startsWith("Time:08:15:0"));
		// "19.875" shows as 19.8, not 19.9: the text is cut after one decimal, not rounded.
		assertEquals("Temp:19.8", text(R.id.txt_temp));
	}

	@Test
	public void relayButtonsSwitchTheRelayChosenInTheSpinner() throws Exception {
		openConnected();
		// Position 2 is relay3.
		select(R.id.spinner, 2);
		click(R.id.btn_on);
		waitUntil(() -> "1".equals(board.get("relay3")));
		click(R.id.btn_off);
		waitUntil(() -> "0".equals(board.get("relay3")));
		// Relay1 was never set, and the board answers "0" for a key it has not stored.
		assertEquals("0", board.get("relay1"));
	}

	@Test
	public void portButtonsSwitchThePortChosenInTheSpinner() throws Exception {
		openConnected();
		// Position 5 is port6.
		select(R.id.spinner1, 5);
		click(R.id.btn_on_p);
		waitUntil(() -> "1".equals(board.get("port6")));
		click(R.id.btn_off_p);
		waitUntil(() -> "0".equals(board.get("port6")));
	}

	@Test
	public void setTimeSendsThePhonesTimeAndShowsItReadBack() throws Exception {
		openConnected();
		// Taken to the minute just before the click, so the sent time and the time read back both
		// start with it.
		String phoneTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
		click(R.id.btn_set_time);
		waitUntil(() -> text(R.id.txt_time).startsWith("Time:" + phoneTime));
		// The board keeps the whole HH:mm:ss value; only the hour and minute are compared.
		assertTrue(board.get("time").startsWith(phoneTime));
	}

	@Test
	public void getTimeShowsTheBoardsClock() throws Exception {
		openConnected();
		// Sets the board's clock directly, so the value shown must come from the get-time query.
		board.answer("attime=21:42:07");
		click(R.id.btn_get_time);
		waitUntil(() -> text(R.id.txt_time).startsWith("Time:21:42:"));
	}

	@Test
	public void temperatureKeepsOneDecimal() throws Exception {
		openConnected();
		board.setTemperature("23.456");
		click(R.id.btn_get_temp);
		// 23.456 becomes 23.4 and 7.5 stays 7.5: one decimal at most, never padded or rounded.
		waitUntil(() -> text(R.id.txt_temp).equals("Temp:23.4"));
		board.setTemperature("7.5");
		click(R.id.btn_get_temp);
		waitUntil(() -> text(R.id.txt_temp).equals("Temp:7.5"));
	}

	@Test
	public void timersMenuFetchesTheChosenRelaysTimersThenHides() throws Exception {
		openConnected();
		// Relay2 gets an active on-time in slot 4 and an inactive off-time in slot 9; relay1's
		// slot-1 flag must not show while relay2 is chosen.
		board.answer("atrelay2_ontime4=06:30");
		board.answer("atrelay2_ontime4_active=1");
		board.answer("atrelay2_offtime9=23:59");
		board.answer("atrelay1_ontime1_active=1");
		// Position 1 is relay2.
		select(R.id.spinner, 1);
		// A one-element array lets the listener lambda record which thread ticked the box.
		Thread[] checkedOn = new Thread[1];
		((CheckBox) activity.findViewById(R.id.timer4_start_active))
				.setOnCheckedChangeListener((box, checked) -> checkedOn[0] = Thread.currentThread());
		click(R.id.btn_timer);
		// The progress bar appears at once, before any reply comes back.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		View table = activity.findViewById(R.id.tbl_timer);
		waitUntil(() -> table.getVisibility() == View.VISIBLE);
		assertEquals("Hide Timers Menu", text(R.id.btn_timer));
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals("06:30", text(R.id.btn_timer4_start));
		assertTrue(((CheckBox) activity.findViewById(R.id.timer4_start_active)).isChecked());
		assertEquals("the table is filled on the UI thread", Looper.getMainLooper().getThread(), checkedOn[0]);
		assertTrue(activity.findViewById(R.id.btn_timer4_start).isEnabled());
		// Slot 9's off-time is shown but its button is disabled, because its active flag is 0.
		assertEquals("23:59", text(R.id.btn_timer9_stop));
		assertFalse(activity.findViewById(R.id.btn_timer9_stop).isEnabled());
		// Checks that relay1's values did not leak into the table for relay2.
		assertFalse(((CheckBox) activity.findViewById(R.id.timer1_start_active)).isChecked());

		// The second click hides the table straight away, with no board traffic.
		click(R.id.btn_timer);
		assertEquals(View.GONE, table.getVisibility());
		// A third click fetches again.
		click(R.id.btn_timer);
		waitUntil(() -> table.getVisibility() == View.VISIBLE);
		// Choosing the relay that is already chosen keeps the table.
		select(R.id.spinner, 1);
		assertEquals(View.VISIBLE, table.getVisibility());
		// A different relay hides the table until it is fetched again.
		select(R.id.spinner, 0);
		assertEquals(View.GONE, table.getVisibility());
	}

	@Test
	public void tickingATimerSendsItsFlagAndSwitchesItsTimeButton() throws Exception {
		openConnected();
		// Position 4 is relay5; the slot-6 stop checkbox maps to relay5_offtime6_active.
		select(R.id.spinner, 4);
		click(R.id.timer6_stop_active);
		waitUntil(() -> "1".equals(board.get("relay5_offtime6_active")));
		// Ticking enables the matching time button, and unticking disables it again.
		assertTrue(activity.findViewById(R.id.btn_timer6_stop).isEnabled());
		click(R.id.timer6_stop_active);
		waitUntil(() -> "0".equals(board.get("relay5_offtime6_active")));
		assertFalse(activity.findViewById(R.id.btn_timer6_stop).isEnabled());
		// Only the stop flag was sent; the start flag keeps the board's default "0".
		assertEquals("0", board.get("relay5_ontime6_active"));
	}

	@Test
	public void timeButtonOpensAPickerAtItsTimeAndSendsTheChoice() throws Exception {
		openConnected();
		click(R.id.btn_timer2_stop);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens at hour 0 when the button's time was never set.
		assertEquals(0, ((ShadowTimePickerDialog) shadowOf(picker)).getHourOfDay());
		picker.updateTime(18, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Hour 18 and minute 5 are sent zero-padded as "18:05", and the button shows the same
		// text.
		waitUntil(() -> "18:05".equals(board.get("relay1_offtime2")));
		assertEquals("18:05", text(R.id.btn_timer2_stop));

		click(R.id.btn_timer2_stop);
		ShadowTimePickerDialog again = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
		// A second open starts at the button's new time, in 24-hour view.
		assertEquals(18, again.getHourOfDay());
		assertEquals(5, again.getMinute());
		assertTrue(again.getIs24HourView());
	}

	/** Opens a delay button's picker, turns it to the value and closes it with OK or Cancel. */
	private Dialog pickDelay(int delayButtonId, int value, int dialogButtonId) {
		// The delay button opens a custom dialog with a NumberPicker; R.id.button1 confirms it and
		// R.id.button2 cancels it.
		click(delayButtonId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(value);
		dialog.findViewById(dialogButtonId).performClick();
		return dialog;
	}

	@Test
	public void delaysArePickedFromOneTo99AndSentAsTwoDigits() throws Exception {
		openConnected();
		Dialog dialog = pickDelay(R.id.btn_delay_start, 7, R.id.button1);
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		// The picker allows 1 to 99.
		assertEquals(1, picker.getMinValue());
		assertEquals(99, picker.getMaxValue());
		// 7 is sent as "07"; the key is relay1's because spinner position 0 is relay1.
		waitUntil(() -> "07".equals(board.get("relay1_ondelay")));
		assertFalse(dialog.isShowing());

		// Cancel also closes the dialog.
		assertFalse(pickDelay(R.id.btn_delay_stop, 42, R.id.button2).isShowing());
		pickDelay(R.id.btn_delay_stop, 12, R.id.button1);
		// The confirmed 12 is stored under relay1_offdely.
		waitUntil(() -> "12".equals(board.get("relay1_offdely")));
	}

	/** Name and pin: under 4 characters only a toast; else sent, and the reply closes the screen. */
	private void changeSetting(int editId, int buttonId, String tooShortToast, String key) throws Exception {
		// " ab " trims to two characters, under the four needed, so only the given toast appears;
		// " 2468 " is sent trimmed.
		openConnected();
		((EditText) activity.findViewById(editId)).setText(" ab ");
		click(buttonId);
		assertEquals(tooShortToast, ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(editId)).setText(" 2468 ");
		click(buttonId);
		// The board's reply makes the activity finish, and the socket is then closed.
		waitUntil(() -> activity.isFinishing());
		assertEquals("2468", board.get(key));
		assertEquals("Remove Bluetooth Device from list And add again!", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> !board.isConnected());
	}

	@Test
	public void nameChangeIsSentAndThenTheScreenCloses() throws Exception {
		// The toast texts are compared exactly as the app spells them.
		changeSetting(R.id.edit_change_name, R.id.btn_change_name, "Name Laength is short", "name");
	}

	@Test
	public void pinChangeIsSentAndThenTheScreenCloses() throws Exception {
		changeSetting(R.id.edit_change_pass, R.id.btn_change_pass, "Pin code Laength is short", "pin");
	}

	@Test
	public void disconnectButtonDisconnectsAndClosesTheScreen() throws Exception {
		openConnected();
		click(R.id.btnDisconnect);
		waitUntil(() -> activity.isFinishing());
		waitUntil(() -> !board.isConnected());
	}

	@Test
	public void leavingDisconnectsAndComingBackReconnects() throws Exception {
		openConnected();
		// Pausing must close the socket without finishing the activity.
		controller.pause();
		waitUntil(() -> !board.isConnected());
		assertFalse(activity.isFinishing());
		// Clears the first connect's toast, so the wait below can only pass on the reconnect.
		ShadowToast.reset();
		controller.resume();
		waitUntil(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()));
		// The relay command goes over the new socket, which shows the reconnect works.
		click(R.id.btn_on);
		waitUntil(() -> "1".equals(board.get("relay1")));
	}
}
