/*
 * Stand-in for the Bluetooth serial relay board, a device that is not rebuilt here. It runs under
 * Robolectric, the app's Android host in runs and tests: pair() makes it a paired device with
 * Bluetooth on, and ShadowRelayBoardDevice attaches it to each RFCOMM socket that the app opens to
 * it. It reads the app's commands (ASCII, then 0x0A, then 0x0D) from the socket's pipe and answers
 * each with two lines ending CR LF: the command echoed, then the value asked for, OK for a setting
 * or ERROR for a command it does not know. It keeps its state and answers from it.
 */
package com.solderex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class RelayBoard {

	/** The serial port profile: the only service the board offers, so any other UUID is refused. */
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Pattern SETTING = Pattern.compile("relay[1-5]|port[1-6]|time|temp|name|pin"
			+ "|relay[1-5]_(on|off)time[1-9](_active)?|relay[1-5]_(ondelay|offdely)");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final Map<String, RelayBoard> BOARDS = new ConcurrentHashMap<String, RelayBoard>();

	public final BluetoothDevice device;
	private final Map<String, String> settings = new HashMap<String, String>();
	private String temperature = "0.0";
	private LocalTime clock = LocalTime.MIDNIGHT;
	private long clockSetAt = System.nanoTime();
	private volatile boolean connected;

	private RelayBoard(BluetoothDevice device) {
		this.device = device;
	}

	/** Turns Bluetooth on and adds a board with this name and address to the paired devices. */
	public static RelayBoard pair(String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
		shadowAdapter.setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowAdapter.setBondedDevices(bonded);
		RelayBoard board = new RelayBoard(device);
		BOARDS.put(address, board);
		return board;
	}

	static RelayBoard at(String address) {
		return BOARDS.get(address);
	}

	public synchronized void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	/** Whether an app's socket is connected to the board now. */
	public boolean isConnected() {
		return connected;
	}

	/** What the board answers when asked for this setting, e.g. get("relay1") or get("time"). */
	public String get(String key) {
		return answer("at" + key + "?");
	}

	/** Serves the socket's pipes on a thread of its own while it is connected, or refuses the connect. */
	void attach(final BluetoothSocket socket, UUID uuid) throws IOException {
		final ShadowBluetoothSocket pipes = shadowOf(socket);
		if (!SERIAL_PORT.equals(uuid)) {
			pipes.setConnectException(new IOException("Service discovery failed"));
			socket.close();
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve(socket, pipes.getOutputStreamSink(), pipes.getInputStreamFeeder());
			}
		}, "Relay board");
		thread.setDaemon(true);
		thread.start();
	}

	// The pipe's read() waits up to a second for bytes that are not flushed, so it is polled.
	private void serve(BluetoothSocket socket, InputStream commands, OutputStream replies) {
		StringBuilder line = new StringBuilder();
		try {
			while (!socket.isConnected()) {
				Thread.sleep(5);
			}
			connected = true;
			while (socket.isConnected()) {
				if (commands.available() == 0) {
					Thread.sleep(5);
					continue;
				}
				int b = commands.read();
				if (b == 0x0D) {
					String command = line.toString();
					line.setLength(0);
					replies.write((command + "\r\n" + answer(command) + "\r\n").getBytes(StandardCharsets.US_ASCII));
					replies.flush();
				} else if (b != 0x0A) {
					line.append((char) b);
				}
			}
		} catch (IOException | InterruptedException e) {
			// The app's end of the pipe has gone: the connection is over.
		}
		connected = false;
	}

	/** Takes one command as the app sends it, without its line ends, and returns the value line. */
	public synchronized String answer(String command) {
		boolean query = command.endsWith("?");
		int equals = command.indexOf('=');
		String key = !command.startsWith("at") ? "" : query ? command.substring(2, command.length() - 1)
				: equals < 0 ? "" : command.substring(2, equals);
		if (!SETTING.matcher(key).matches()) {
			return "ERROR";
		}
		String value = query ? null : command.substring(equals + 1);
		if (key.equals("temp")) {
			return query ? temperature : "ERROR";
		}
		if (key.equals("time")) {
			if (query) {
				return clock.plusSeconds((System.nanoTime() - clockSetAt) / 1000000000L).format(CLOCK);
			}
			try {
				clock = LocalTime.parse(value, CLOCK);
			} catch (RuntimeException e) {
				return "ERROR";
			}
			clockSetAt = System.nanoTime();
			return "OK";
		}
		if (query) {
			String stored = settings.get(key);
			return stored != null ? stored : key.matches(".*time[1-9]") ? "00:00" : "0";
		}
		settings.put(key, value);
		return "OK";
	}
}
