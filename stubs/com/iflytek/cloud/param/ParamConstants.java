// Stand-in for the speech SDK's parameter names (com.iflytek.cloud.param.ParamConstants).
package com.iflytek.cloud.param;

public class ParamConstants {
	/** The parameters a synthesis session reads. */
	public static final String[] TTS_PARAMS = { "vcn", "spd", "pit", "vol", "tap", "tbt", "rate", "ent" };
}
