// Stand-in for the speech SDK's parameter string parser (com.iflytek.cloud.param.ParamParser):
// "key=value,key=value", keeping the keys of the given list.
package com.iflytek.cloud.param;

import java.util.HashMap;
import java.util.Map;

public class ParamParser {
	private final Map<String, String> values = new HashMap<String, String>();

	public ParamParser(String params, String[] keys) {
		if (params == null) {
			return;
		}
		for (String item : params.split(",")) {
			int eq = item.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = item.substring(0, eq).trim();
			for (String known : keys) {
				if (known.equals(key)) {
					values.put(key, item.substring(eq + 1).trim());
					break;
				}
			}
		}
	}

	public String getString(String key) {
		return values.get(key);
	}

	public int getInt(String key, int defaultValue) {
		String value = values.get(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
