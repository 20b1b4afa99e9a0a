// Stand-in for the maker's Version utility: dotted versions ("1.0.0.0") as ordered longs, 16 bits a part.
package com.draleto.common.util;

import java.util.Comparator;

public class Version {

	private static final int PARTS = 4;

	public static long convertToLong(CharSequence version) {
		String[] parts = version.toString().trim().split("\\.");
		if (parts.length > PARTS) {
			throw new IllegalArgumentException("Version has more than " + PARTS + " parts: " + version);
		}
		long result = 0;
		for (int i = 0; i < PARTS; i++) {
			long part = i < parts.length ? Long.parseLong(parts[i]) : 0;
			if (part < 0 || part > 0xFFFF || (i == 0 && part > 0x7FFF)) {
				throw new IllegalArgumentException("Version part out of range: " + version);
			}
			result = (result << 16) | part;
		}
		return result;
	}

	public static String convertToString(long version) {
		StringBuilder sb = new StringBuilder();
		for (int i = PARTS - 1; i >= 0; i--) {
			sb.append((version >> (16 * i)) & 0xFFFF);
			if (i > 0) {
				sb.append('.');
			}
		}
		return sb.toString();
	}

	public static class VersionComparator implements Comparator<String> {
		@Override
		public int compare(String v1, String v2) {
			return Long.compare(convertToLong(v1), convertToLong(v2));
		}
	}
}
