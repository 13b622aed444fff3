package com.quatetia.baby.recommended;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** One recommended-apps config: its MD5 and one map of fields per recommended entry. */
public class NewReObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public String className;
	public String adMd5 = "";
	/**
	 * One map per item element, in document order, as DomParse fills it.
	 */
	public ArrayList<HashMap<String, String>> adItemList = new ArrayList<HashMap<String, String>>();

	public NewReObject(String className) {
		this.className = className;
	}
}
