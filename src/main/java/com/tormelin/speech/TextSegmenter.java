/*
 * Maps reading positions in the joined text. locatePosition turns a percent into a buffer offset,
 * while findSegmentAt, getSegmentOffset and getOffsetInSegment map a buffer offset to its segment
 * and to a page-relative offset. clear resets the text and scan state but keeps segment objects
 * for reuse.
 */
package com.tormelin.speech;

import java.util.ArrayList;

/**
 * Joins lines into one text buffer. Each line gets a TextPageSource recording its time, page offset,
 * text length and start offset in the buffer.
 */
public class TextSegmenter {
	public static final int BUFFER_CHUNK = 256;
	public ArrayList<TextPageSource> segments = null;
	/**
	 * Holds true for each buffer character that is not among locatePosition's splitters. It is
	 * built once per fill, while lastTextCharIndex is -1, and only ever grows.
	 */
	private boolean[] paragraphFlags = null;
	int lastTextCharIndex = -1;
	private int segmentIndex = -1;
	/**
	 * Scan state kept between locatePosition calls: the next index, and the count of flagged
	 * characters passed so far.
	 */
	int position = 0;
	int counter = 0;
	public StringBuffer text = new StringBuffer(512);

	public TextSegmenter() {
		paragraphFlags = new boolean[512];
	}

	/**
	 * Segment objects are kept for reuse by appendSegment. The paragraph flags are rebuilt on the
	 * next locatePosition because lastTextCharIndex returns to -1.
	 */
	public void clear() {
		text.delete(0, text.length());
		segmentIndex = -1;
		lastTextCharIndex = -1;
		position = 0;
		counter = 0;
	}

	public boolean hasSegments() {
		return segmentIndex != -1;
	}

	public void appendSegment(long time, String line, int pageOffset , int textLength) {
		if (null == segments) {
			segments = new ArrayList<TextPageSource>(10);
		}
		segmentIndex++;
		// A stale entry is reused when present. The start offset is the buffer length before
		// appending, so "ab" then "cde" start at 0 and 2.
		if (segments.size() > segmentIndex) {
			segments.get(segmentIndex).set(time, pageOffset, textLength,text.length());
		} else {
			TextPageSource t = new TextPageSource(time, pageOffset, textLength,text.length());
			segments.add(t);
		}
		text.append(line);
	}

	public final String toText() {
		return text.toString();
	}

	/**
	 * 根据offSet定位段
	 */
	public int findSegmentAt(int offSet) {
		// Lengths 5 and 3: offset 4 gives 0, offset 6 gives 1, and offset 9, past the end, also
		// gives 0.
		int segIndex = 0;
		int size = 0;
		if (segments != null) {
			for (int i = 0; i <= segmentIndex; i++) {
				size += segments.get(i).getTextLength();
				if (size > offSet) {
					segIndex = i;
					break;
				}
			}
		} else {
			return -1;
		}

		return segIndex;
	}

	/**
	 * @param percent
	 *            跳转至text的百分比，如整文70%
	 */
	public int locatePosition(int percent, boolean byCharacter) {
		int destOffset = -1;
		int textLength = text.length();
		final String splitters = "　「*_&…」\n\r/:-?. ";
		// The first call flags every character not in splitters, and lastTextCharIndex ends at that
		// count minus 1.
		if(lastTextCharIndex == -1){
			if (paragraphFlags.length < textLength) {
				paragraphFlags = new boolean[textLength];
			}
	    	for(int i = 0;i <textLength ;i++){
	    		if(splitters.indexOf(text.charAt(i)+"") == -1){
	    			paragraphFlags[i] = true;
	    			lastTextCharIndex++;
	    		}else{
	    			paragraphFlags[i] = false;
	    		}
	    	}
		}
		if (byCharacter) {
			return percent * textLength / 100 + 1;
		} else {
			// With 11 flagged characters, 50% gives 10*50/100+1 = 6, and the scan returns the
			// index after the sixth flagged character, moved past whitespace. The scan resumes
			// where it stopped, so a lower percent than the last one runs to the end, resets and
			// returns -1.
			int offset = (lastTextCharIndex * percent / 100);
			offset++;
			while (this.position < textLength) {
				if (counter == offset) {
					return skipWhitespace(this.position);
				} else if(paragraphFlags[this.position++]){
					counter++;
				}
			}
			this.position = 0;
			this.counter = 0;
			return destOffset;
		}
	}

	public int getSegmentOffset(int index) {
		int length = 0;

		if (segments == null) {
			length = -1;
		} else {
			// Times A, A, B with lengths 4, 5, 6: index 1 shares segment 0's time and gives minus
			// its page offset, while index 2 gives 4+5 = 9.
			if (segments.get(index).getTime() == segments.get(0).getTime())
				return -1 * segments.get(0).getPageOffset();
			long time = segments.get(index).getTime();
			for (int i = 0; i < index; i++) {
				length += time == segments.get(i).getTime() ? 0 : segments.get(i)
						.getTextLength();
			}
		}

		return length;
	}

	/**
	 * 跳过首部空白字符
	 */
	private int skipWhitespace(int start) {

		while (start < text.length() - 1
				&& (text.charAt(start) == '　' || text.charAt(start) == ' '
						|| text.charAt(start) == '\r' || text.charAt(start) == '\n'))
			start++;
		return start;
	}

	/**
	 * return offset in current segment.
	 */
	public int getOffsetInSegment(int offset) {
		int segment = findSegmentAt(offset);
		int segmentOffset = getSegmentOffset(segment);

		// A negative segment offset adds the page offset: offset 4 with page offset 30 gives 34.
		return offset - segmentOffset;
	}

	public long getSegmentTime(int segment) {
		if (segments == null || segment > segmentIndex)
			return -1;
		return segments.get(segment).getTime();
	}

	public long getLastSegmentTime() {
		return getSegmentTime(this.segmentIndex);
	}

	public int getLastSegmentLength() {
		if (segments == null)
			return -1;
		return segments.get(segmentIndex).getPageLength();
	}
}
