package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Stand-in of the CC video SDK's local DRM server (no registry serves the SDK): it takes a free
 * loopback port for the player and decrypts nothing, since the stand-in player plays nothing.
 */
public class DRMServer {
	private ServerSocket socket;

	public void start() {
		try {
			socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return socket == null ? 0 : socket.getLocalPort();
	}
}
