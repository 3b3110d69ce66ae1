// Stand-in for the speech SDK's UI skin location (com.iflytek.cloud.ui, obfuscated "v"): the
// skin files are read from the assets folder iflytek_skin/.
package com.iflytek.cloud.ui;

public class SkinPath {
	private static SkinPath instance;

	public static synchronized SkinPath getInstance() {
		if (instance == null) {
			instance = new SkinPath();
		}
		return instance;
	}

	public String getSkinPath() {
		return "iflytek_skin/";
	}
}
