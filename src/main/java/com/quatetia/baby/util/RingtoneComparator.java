package com.quatetia.baby.util;

import java.util.Comparator;

/** Orders music by label, then by name, ignoring case. */
public class RingtoneComparator implements Comparator<Music> {
	@Override
	public int compare(Music a, Music b) {
		int byLabel = a.getNameLabel().compareToIgnoreCase(b.getNameLabel());
		// Names decide only between labels that are equal ignoring case; a null label or name
		// throws.
		return byLabel != 0 ? byLabel : a.getName().compareToIgnoreCase(b.getName());
	}
}
