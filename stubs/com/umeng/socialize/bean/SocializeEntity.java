// Stand-in for the Umeng social SDK (com.umeng.socialize): the shared entity handed to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String content;

	public SocializeEntity(String content) {
		this.content = content;
	}
}
