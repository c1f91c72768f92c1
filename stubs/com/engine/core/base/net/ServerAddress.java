/*
 * Stand-in for the maker's own game host address, which no registry serves.
 * A host is reached at its external address from outside and at its internal one on its own network.
 */
package com.engine.core.base.net;

public final class ServerAddress {
	private final String externalHost;
	private final int externalPort;
	private final String internalHost;
	private final int internalPort;

	public ServerAddress(String externalHost, int externalPort, String internalHost, int internalPort) {
		this.externalHost = externalHost;
		this.externalPort = externalPort;
		this.internalHost = internalHost;
		this.internalPort = internalPort;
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
}
