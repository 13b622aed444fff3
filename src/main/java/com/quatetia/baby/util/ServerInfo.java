package com.quatetia.baby.util;

import java.io.Serializable;

/** One content server (its base URL) and its measured time in ms, -1 until measured. */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String serverUrl;
	/**
	 * -1 means not measured.
	 */
	public int ttl = -1;

	/**
	 * The line is trimmed, so a blank line gives an empty URL; line must not be null.
	 */
	public ServerInfo(String line) {
		serverUrl = line.trim();
	}
}
