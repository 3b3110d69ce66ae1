package com.tormelin.speech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextSegmenterTest {

	/** A position in the read-aloud text is found in its paragraph, counting the cut page start. */
	@Test
	public void segmentsMapPositionsToParagraphs() {
		TextSegmenter segments = new TextSegmenter();
		// The page starts two characters into the paragraph at file location 100.
		segments.appendSegment(100L, "cdef。gh\n", 2, 8);
		segments.appendSegment(200L, "ijk。lmn\n", 0, 8);
		int pos = segments.locatePosition(75, false);
		int index = segments.findSegmentAt(pos);
		assertEquals(200L, segments.getSegmentTime(index));
		assertEquals(3, segments.getOffsetInSegment(pos));
		assertEquals(3, segments.getOffsetInSegment(1));
	}
}
