// Stand-in for the speech SDK's voiceprint engine (com.iflytek.cloud.msc.vpr.VprManager): the
// voiceprint service is in the vendor's cloud, which is not reachable; nothing is held.
package com.iflytek.cloud.msc.vpr;

public class VprManager {
	public static boolean uninit() {
		return true;
	}
}
