/*
 * Holds an account name and the count that FetchCountTask fetched for it.
 */
package com.tormelin.bookshelf;

public class FetchCountResult {

	public String name = null;
	public int count = 0;

	public FetchCountResult(String name, int count) {
		this.name = name;
		this.count = count;
	}
}
