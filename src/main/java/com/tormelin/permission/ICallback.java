package com.tormelin.permission;

/**
 * Work to run once a permission check has passed.
 */
public interface ICallback {
	void execute(Object data);
}
