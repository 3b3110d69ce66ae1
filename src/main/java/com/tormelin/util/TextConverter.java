package com.tormelin.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import com.tormelin.ApplicationInit;

/**
 * Converts text character by character through a table (simplified to traditional Chinese).
 * The table is read once from the asset "convert_table.txt", one pair a line: the source
 * character followed by its replacement. Without the asset text stays unchanged.
 */
public class TextConverter {

	private static Map<Character, Character> table;

	private static synchronized Map<Character, Character> table() {
		if (table == null) {
			table = new HashMap<Character, Character>();
			if (ApplicationInit.appContext != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							ApplicationInit.appContext.getAssets().open("convert_table.txt"), "UTF-8"));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							line = line.trim();
							if (line.length() >= 2) {
								table.put(line.charAt(0), line.charAt(line.length() - 1));
							}
						}
					} finally {
						reader.close();
					}
				} catch (Exception e) {
					// no table: nothing is converted
				}
			}
		}
		return table;
	}

	/** Converts the buffer in place. */
	public void convert(StringBuffer buffer) {
		if (buffer == null) {
			return;
		}
		Map<Character, Character> map = table();
		if (map.isEmpty()) {
			return;
		}
		for (int i = 0; i < buffer.length(); i++) {
			Character to = map.get(buffer.charAt(i));
			if (to != null) {
				buffer.setCharAt(i, to);
			}
		}
	}

	public String convert(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(text);
		convert(buffer);
		return buffer.toString();
	}
}
