package com.quatetia.baby.util;

import com.quatetia.baby.RingtoneApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

/** The content servers known to the app, kept in RingClassDataSet under "serverInfo.txt". */
public class ServerInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String dataName = "serverInfo.txt";
	public String name;
	public ArrayList<ServerInfo> infoList = new ArrayList<ServerInfo>();

	public ServerInfoList(String name) {
		this.name = name;
	}

	/**
	 * Exact, case-sensitive match on the stored URL.
	 */
	private ServerInfo find(String url) {
		for (ServerInfo info : infoList) {
			if (info.serverUrl.equals(url))
				return info;
		}
		return null;
	}

	/** Adds a server unless its URL is empty or already listed. */
	public void addServerInfo(ServerInfo info) {
		if (info.serverUrl.length() > 0 && find(info.serverUrl) == null)
			infoList.add(info);
	}

	/**
	 * Records a time, adding the server when its URL is not listed yet.
	 */
	public void setServerInfo(String url, int ms) {
		ServerInfo info = find(url);
		if (info == null) {
			info = new ServerInfo(url);
			infoList.add(info);
		}
		info.ttl = ms;
	}

	/** Reads one URL a line and stores the list in RingClassDataSet. */
	public static void parseServerInfo(InputStream in) throws IOException {
		// The list is built fresh, so every server read here starts at -1 until measured again.
		ServerInfoList list = new ServerInfoList(dataName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			list.addServerInfo(new ServerInfo(line));
		}
		// Closing the reader also closes in.
		reader.close();
		RingClassDataSet.AddObjectData(list, dataName);
		RingClassDataSet.SaveObjectData(list, dataName);
	}

	/** The URL of the fastest measured server; with no stored list, the first line of the bundled asset. */
	public static String getFirstServer() {
		ServerInfoList list = RingClassDataSet.getServerInfoList(dataName);
		// An empty stored list also falls back to the asset; a missing asset gives "".
		if (list == null || list.infoList.isEmpty()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						RingtoneApp.getInstance().getAssets().open(dataName)));
				String first = reader.readLine();
				reader.close();
				return first == null ? "" : first.trim();
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
		// Starting from the first entry means an all-unmeasured list returns its first URL. Times
		// -1, 80, 40 pick 40; equal times keep the earlier entry.
		ServerInfo best = list.infoList.get(0);
		for (ServerInfo info : list.infoList) {
			if (info.ttl >= 0 && (best.ttl < 0 || info.ttl < best.ttl))
				best = info;
		}
		return best.serverUrl;
	}
}
