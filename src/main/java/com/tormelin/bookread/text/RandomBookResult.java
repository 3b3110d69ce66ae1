package com.tormelin.bookread.text;

import java.util.List;

/**
 * The answer to a request for recommended books: code "0" when the server answered, and the
 * books.
 */
public class RandomBookResult {
	private final String code;
	private final List<RecommendData> books;

	public RandomBookResult(String code, List<RecommendData> books) {
		this.code = code;
		this.books = books;
	}

	public String getCode() {
		return code;
	}

	public List<RecommendData> getBooks() {
		return books;
	}
}
