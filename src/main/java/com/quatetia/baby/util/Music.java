package com.quatetia.baby.util;

/** One audio file of the device's MediaStore. */
public class Music {
	public int mState = 0;
	public Boolean bExpandMode = false;

	private final String name;
	private final String url;
	private final long time;
	private final long size;
	private final String nameLabel;

	/** With withLabel the A-Z label is taken from the name; without it every file stands under '#'. */
	public Music(String name, String url, long time, long size, boolean withLabel) {
		this.name = name;
		this.url = url;
		this.time = time;
		this.size = size;
		// An empty name counts as '#'; e.g. "abc" is labelled A, while "9 lives" or an accented
		// initial is labelled '#'.
		char first = name.length() > 0 ? Character.toUpperCase(name.charAt(0)) : '#';
		this.nameLabel = withLabel && first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/** Duration in ms. */
	public long getTime() {
		return time;
	}

	/** Size in bytes. */
	public long getSize() {
		return size;
	}

	public String getNameLabel() {
		return nameLabel;
	}
}
