/*
 * Stand-in for the maker's own game host address, which no registry serves.
 * A host is reached at its external address from outside and at its internal one on its own network;
 * it runs the game of the given version.
 */
package com.engine.core.base.net;

import com.app.util.Version;

public final class ServerAddress {
	private final String externalHost;
	private final int externalPort;
	private final String internalHost;
	private final int internalPort;
	private final Version version;

	public ServerAddress(String externalHost, int externalPort, String internalHost, int internalPort,
			Version version) {
		this.externalHost = externalHost;
		this.externalPort = externalPort;
		this.internalHost = internalHost;
		this.internalPort = internalPort;
		this.version = version;
	}

	public String getExternalHost() {
		return externalHost;
	}

	public int getExternalPort() {
		return externalPort;
	}

	public String getInternalHost() {
		return internalHost;
	}

	public int getInternalPort() {
		return internalPort;
	}

	public Version getVersion() {
		return version;
	}
}
