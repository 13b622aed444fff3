package com.quatetia.baby.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plain HTTP GET of a page and regex matching over its text. */
public class HtmlRequest {
	/** The page's text, line breaks kept; null when it can't be had. */
	public static String getPage(String url) {
		HttpURLConnection con = null;
		try {
			// Only spaces are escaped; other characters must arrive encoded.
			con = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any response but 200 gives null.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8, whatever charset the server states.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	public static Matcher regMatch(String text, String regex) {
		return Pattern.compile(regex).matcher(text);
	}

	/** Group 1 and group 2 of every match, in order; null when the page can't be had. */
	public static ArrayList<String> getReg(String url, String regex) {
		String page = getPage(url);
		if (page == null)
			return null;
		ArrayList<String> list = new ArrayList<String>();
		Matcher matcher = regMatch(page, regex);
		while (matcher.find()) {
			// The regex needs two groups; a group that took no part adds null.
			list.add(matcher.group(1));
			list.add(matcher.group(2));
		}
		return list;
	}
}
