/*
 * Parses a dot-separated numeric string into a list of integers and orders versions by comparing
 * those integers in turn. A null text, or any segment that is not an integer, gives the
 * single-element list [0]. The original text is kept only for toString.
 */
package com.fenvilix.torvoza.api;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Simple class <code>Version</code>, not meant to support complex version
 * parsing.
 * 
 */
public class Version implements Comparable<Version>, Serializable {
	/**
	 * This list is unmodifiable, so one instance can be shared by every version that falls back to
	 * [0].
	 */
	private static final List<Integer> ZERO = Collections.unmodifiableList(Arrays.asList(0));
	private List<Integer> subs = new LinkedList<Integer>();
	private final String text;

	public Version(String text) {
		this.text = text;
		if (text == null) {
			subs = ZERO;
		} else {
			parse(text);
		}
	}

	/**
	 * StringTokenizer skips empty segments, so "1..2" gives [1, 2]; a bad segment discards earlier
	 * values, so "1.2.x" gives [0].
	 */
	private void parse(String text) {
		StringTokenizer st = new StringTokenizer(text, ".");
		while (st.hasMoreTokens()) {
			try {
				subs.add(Integer.parseInt(st.nextToken()));
			} catch (NumberFormatException e) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Error parsing version: " + text, e);
				subs = ZERO;
				return;
			}
		}
	}

	@Override
	public String toString() {
		return "Version: " + text + " - " + subs.toString();
	}

	@Override
	public int compareTo(Version another) {
		int result;
		// For example, 1.2 against 1.10 returns -1 because 2 < 10, and 1.2.0 against 1.2 returns 1
		// because the longer list wins even when its extra part is zero.
		for (int index = 0; index < subs.size(); index++) {
			if (index >= another.subs.size()) {
				result = 1;
				return result;
			}

			int sub = subs.get(index);
			int otherSub = another.subs.get(index);

			if (sub > otherSub) {
				result = 1;
				return result;
			}

			if (sub < otherSub) {
				result = -1;
				return result;
			}

			assert (sub == otherSub);
		}

		// After the loop, all of this version's parts match the start of the other's, so a shorter
		// list ranks lower: 1.2 against 1.2.0 returns -1.
		if (subs.size() < another.subs.size()) {
			result = -1;
		} else {
			result = 0;
		}

		return result;
	}
}
