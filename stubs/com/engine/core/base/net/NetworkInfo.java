/*
 * Stand-in for the maker's own network information, which no registry serves.
 * The host name under which this device is seen from outside, or null where it is not known.
 */
package com.engine.core.base.net;

public final class NetworkInfo {
	private final String publicHost;

	public NetworkInfo(String publicHost) {
		this.publicHost = publicHost;
	}

	public String getPublicHost() {
		return publicHost;
	}
}
