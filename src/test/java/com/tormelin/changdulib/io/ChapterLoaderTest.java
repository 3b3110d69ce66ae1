package com.tormelin.changdulib.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChapterLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ChapterLoader load(String text, String charset) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes(charset));
		out.close();
		return new ChapterLoader(f.getPath());
	}

	/** A GBK book without a byte order mark is read paragraph by paragraph in GBK. */
	@Test
	public void readsGbkParagraphs() throws Exception {
		ChapterLoader loader = load("第一章 开始\n他走进了房间。\n", "GBK");
		assertEquals("GBK", loader.getCharset());
		assertEquals("第一章 开始", loader.readParagraph().trim());
		long second = loader.getOffset();
		assertEquals("他走进了房间。", loader.readParagraph().trim());
		assertNull(loader.readParagraph());
		// Paging back from the end finds the start of the last paragraph.
		assertEquals(second, loader.findPreviousParagraph(loader.getLength()));
		loader.close();
	}

	/** UTF-8 text is told apart from GBK by its byte sequences. */
	@Test
	public void detectsUtf8() throws Exception {
		ChapterLoader loader = load("序言\n正文\n", "UTF-8");
		assertEquals("UTF-8", loader.getCharset());
		assertEquals("序言", loader.readParagraph().trim());
		loader.close();
	}

	/** A GBK last paragraph without a newline keeps characters that GB2312 lacks. */
	@Test
	public void readsGbkLastParagraphWithoutNewline() throws Exception {
		ChapterLoader loader = load("第一章 开始\n他說了一句話", "GBK");
		assertEquals("第一章 开始", loader.readParagraph().trim());
		assertEquals("他說了一句話", loader.readParagraph().trim());
		loader.close();
	}

	/** A GBK paragraph longer than 64 KiB is read piece by piece, each up to a full stop. */
	@Test
	public void splitsOverLongGbkParagraphAtFullStop() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5000; i++) {
			text.append("他走进了房间。");
		}
		ChapterLoader loader = load(text + "\n", "GBK");
		assertEquals("他走进了房间。", loader.readParagraph());
		assertEquals("他走进了房间。", loader.readParagraph());
		loader.close();
	}
}
