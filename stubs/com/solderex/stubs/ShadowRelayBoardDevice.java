/*
 * Part of the relay board stand-in (see RelayBoard): Robolectric's shadow of BluetoothDevice,
 * named in robolectric.properties. The app's insecure RFCOMM socket is made by the framework's own
 * code, and when the device is a RelayBoard, the board is attached to that socket.
 */
package com.solderex.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(BluetoothDevice.class)
public class ShadowRelayBoardDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice realDevice;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// Runs Android's own socket factory past this shadow, so the app gets the framework's
		// socket; unlike a plain BluetoothDevice, a device paired as a RelayBoard also gets the
		// board attached to that socket.
		BluetoothSocket socket = reflector(DeviceReflector.class, realDevice)
				.createInsecureRfcommSocketToServiceRecord(uuid);
		RelayBoard board = RelayBoard.at(realDevice.getAddress());
		if (board != null) {
			board.attach(socket, uuid);
		}
		return socket;
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
	}
}
