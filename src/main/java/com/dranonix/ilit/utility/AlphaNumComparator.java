/*
 * Natural-order comparison: both names are split into alternating runs of digits and non-digits,
 * and the runs are compared in pairs until one pair differs.
 */
package com.dranonix.ilit.utility;

import com.dranonix.ilit.core.Student;

import java.util.Comparator;

/**
 * Orders students by display name, ignoring case, with runs of digits compared as numbers: "Student 2"
 * comes before "Student 10".
 */
public class AlphaNumComparator implements Comparator<Student> {

	@Override
	public int compare(Student s1, Student s2) {
		String a = s1.getUserDisplayName();
		String b = s2.getUserDisplayName();
		int i = 0, j = 0;
		while (i < a.length() && j < b.length()) {
			int ei = chunkEnd(a, i);
			int ej = chunkEnd(b, j);
			String ca = a.substring(i, ei);
			String cb = b.substring(j, ej);
			int result;
			if (Character.isDigit(ca.charAt(0)) && Character.isDigit(cb.charAt(0))) {
				// Leading zeros dropped, a longer number is the larger one.
				String na = ca.replaceFirst("^0+(?=.)", "");
				String nb = cb.replaceFirst("^0+(?=.)", "");
				// Equal lengths fall back to character order, which for digits matches numeric
				// order. "0012" and "12" both become "12" and tie, and "000" becomes "0".
				result = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
			} else {
				result = ca.compareToIgnoreCase(cb);
			}
			if (result != 0)
				return result;
			i = ei;
			j = ej;
		}
		// Every pair matched and at least one name ran out; the name with fewer characters left
		// sorts first, so "x1" comes before "x1y" (0 - 1 = -1).
		return (a.length() - i) - (b.length() - j);
	}

	/** End of the run of digits, or of non-digits, that starts at start. */
	private int chunkEnd(String s, int start) {
		// A run is never empty, since it always takes the character at start.
		boolean digit = Character.isDigit(s.charAt(start));
		int end = start + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digit)
			end++;
		return end;
	}
}
