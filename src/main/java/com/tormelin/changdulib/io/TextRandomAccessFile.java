/*
 * Wraps RandomAccessFile with one cached window of the file and reads text lines or records in one
 * of five encodings picked by an int type code, which charsetName maps to GBK, UTF-16LE, UTF-16BE
 * and Big5 for 1, 2, 4 and 5 and to utf8 otherwise. seek moves the window, flushing dirty bytes
 * first and refilling from disk, and the read and write paths go through it, sharing position,
 * bufferStart, bufferEnd, validCount and lastPosition. Line readers scan the window from position
 * for byte 10, gather pieces of a line that crosses windows in lineBuffer, decode, and leave
 * position after the terminator. A line too long for lineBuffer is cut at an ideographic full stop
 * instead. A leading UTF-8 byte order mark is detected once on opening, and seek(0) skips it.
 */
package com.tormelin.changdulib.io;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * One window of bufferSize bytes is cached at a time; bufferStart..bufferEnd is its inclusive
 * range of file indices and validCount the bytes in it that hold data, so an index into buffer is
 * computed as a file index minus bufferStart.
 */
public class TextRandomAccessFile extends java.io.RandomAccessFile {
    /**
     * 128 KiB, a power of two, which alignMask needs so that window starts fall on multiples of
     * the size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 131072;
    /**
     * Four bytes are read for detection, though the check compares the first three.
     */
    private static final int BOM_READ_SIZE = 4;
    /**
     * Byte count of the UTF-8 byte order mark; seek(0) lands after it and getRawPointer adds it.
     */
    private static final int BOM_LENGTH = 3;
    private static final String EMPTY_STRING = "";
    /**
     * Set in initialize when the first three bytes of the file are EF BB BF.
     */
    private boolean hasBom = false;
    /**
     * Clears the low bits of a position to give its window start; with 131072 it is ~131071, so
     * position 200000 maps to window start 131072.
     */
    private long alignMask;
    /**
     * Logical file pointer reported by getFilePointer; the underlying RandomAccessFile pointer
     * moves only when the window is filled or flushed or a read or write bypasses it.
     */
    private long position;
    /**
     * Inclusive last file index the window covers, bufferStart + bufferSize - 1, even when fewer
     * bytes are valid.
     */
    private long bufferEnd;
    /**
     * File index of buffer[0]; -1 before the first seek so that any non-negative position misses
     * the window.
     */
    private long bufferStart;
    /**
     * Index of the last byte of the file, counting appends still in the window; both an empty file
     * and a one-byte file give 0.
     */
    private long lastPosition;
    /**
     * Bytes of buffer that hold file data, read by fillBuffer or written; flushBuffer writes back
     * exactly this many.
     */
    private int validCount;
    /**
     * True when buffer holds writes not yet on disk.
     */
    private boolean dirty;
    private byte[] buffer;
    private int bufferSize;
    /**
     * Scratch space where a line that crosses window boundaries is assembled; a line that would
     * not fit its 65536 bytes goes to the separator fallbacks instead.
     */
    private byte[] lineBuffer = new byte[65536];

    /**
     * The RandomAccessFile constructor runs first, so the file is open before initialize reads its
     * length and pointer.
     */
    private TextRandomAccessFile(String fileName, String mode, int bufferSize) throws IOException {
        super(fileName, mode);
        this.initialize(fileName, mode, bufferSize);
    }

    public TextRandomAccessFile(String fileName, String mode) throws IOException {
        this(fileName, mode, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Uses the path of file with the default 128 KiB window.
     */
    public TextRandomAccessFile(File file, String mode) throws IOException, FileNotFoundException {
        this(file.getPath(), mode, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Detects the byte order mark and sets up the window state; a bufferSize outside 1024..1048576
     * throws IllegalArgumentException with the size as message.
     */
    private void initialize(String fileName, String mode, int bufferSize) throws IOException {
        // Detect a UTF-8 byte order mark at the start of the file
        try (InputStream fis = new FileInputStream(fileName)) {
            byte[] buff = new byte[BOM_READ_SIZE];
            // A file shorter than three bytes leaves the rest of buff at zero, so it cannot match
            // the mark.
            fis.read(buff);
            // -17, -69 and -65 are the signed values of the bytes EF, BB and BF.
            if (buff[0] == -17 && buff[1] == -69 && buff[2] == -65) {
                this.hasBom = true;
            }
        } catch (FileNotFoundException e) {
            Logger.e(e);
        }
        // A 10-byte file gives lastPosition 9.
        this.lastPosition = super.length() > 0L ? super.length() - 1L : 0L;
        // Starts at the raw pointer, which is 3 when a byte order mark was found and 0 otherwise.
        this.position = this.getRawPointer();
        if (bufferSize < 1024 || bufferSize > 1048576) {
            throw new IllegalArgumentException(String.valueOf(bufferSize));
        }
        this.bufferSize = bufferSize;
        this.buffer = new byte[this.bufferSize];
        // The mask aligns window starts only when bufferSize is a power of two, as the default is.
        this.alignMask = ~(this.bufferSize - 1L);
        this.dirty = false;
        this.validCount = 0;
        // -1 for both bounds makes the first seek load a window.
        this.bufferStart = -1L;
        this.bufferEnd = -1L;
    }

    /**
     * Writes the window back at bufferStart only when it is dirty, and only validCount bytes, so
     * window slots past the data never reach the file.
     */
    private void flushBuffer() throws IOException {
        if (this.dirty) {
            // The raw seek is skipped when the underlying pointer already sits at bufferStart.
            if (this.getRawPointer() != this.bufferStart) {
                super.seek(this.bufferStart);
            }
            super.write(this.buffer, 0, this.validCount);
            this.dirty = false;
        }
    }

    /**
     * Loads up to a full window from bufferStart and returns the count read, which
     * RandomAccessFile.read gives as -1 at end of file; callers store it in validCount.
     */
    private int fillBuffer() throws IOException {
        super.seek(this.bufferStart);
        // Clearing dirty drops any pending writes in the window, so callers flush first, as seek
        // does.
        this.dirty = false;
        return super.read(this.buffer, 0, this.buffer.length);
    }

    /**
     * Returns the byte at pos and moves position to it, reloading the window through seek when pos
     * lies outside; an IOException is thrown when seek cannot bring pos into the window, as for a
     * pos beyond the append point.
     */
    public byte getByte(long pos) throws IOException {
        if (pos >= this.bufferStart && pos <= this.bufferEnd) {
        } else {
            this.flushBuffer();
            this.seek(pos);
            if (pos >= this.bufferStart && pos <= this.bufferEnd) {
            } else {
                throw new IOException();
            }
        }
        this.position = pos;
        return this.buffer[(int) (pos - this.bufferStart)];
    }

    /**
     * Overwrites or appends at the current position without advancing it.
     */
    public boolean writeByte(byte value) throws IOException {
        return this.writeByteAt(value, this.position);
    }

    /**
     * Targets the append point, one past lastPosition.
     */
    public boolean appendByte(byte value) throws IOException {
        return this.writeByteAt(value, this.lastPosition + 1L);
    }

    /**
     * Writes value at pos and sets position to pos without advancing; outside the window pos must
     * lie in the data or at the append point lastPosition + 1, or IndexOutOfBoundsException is
     * thrown.
     */
    public boolean writeByteAt(byte value, long pos) throws IOException {
        if (pos >= this.bufferStart && pos <= this.bufferEnd) {
            this.buffer[(int) (pos - this.bufferStart)] = value;
            this.dirty = true;
            // A write just past the end inside the window extends the file by one: with
            // lastPosition 99 and pos 100, lastPosition becomes 100 and validCount grows by one.
            if (pos == this.lastPosition + 1L) {
                ++this.lastPosition;
                ++this.validCount;
            }
        } else {
            // seek flushes the old window and loads the one holding pos, or starts an empty window
            // at pos when pos is the append point.
            this.seek(pos);
            if (pos >= 0L && pos <= this.lastPosition && this.lastPosition != 0L) {
                this.buffer[(int) (pos - this.bufferStart)] = value;
            } else {
                // The else branch below is taken only for pos 0 on a file whose lastPosition is 0.
                if (pos != 0L || this.lastPosition != 0L) {
                    if (pos == this.lastPosition + 1L) {
                        // seek made pos the window start, so the new byte goes to buffer[0] and
                        // the window holds just that byte.
                        this.buffer[0] = value;
                        ++this.lastPosition;
                        this.validCount = 1;
                    } else {
                        throw new IndexOutOfBoundsException();
                    }
                } else {
                    this.buffer[0] = value;
                    ++this.lastPosition;
                    this.validCount = 1;
                }
            }
            this.dirty = true;
        }
        this.position = pos;
        return true;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // endPos is the file index of the last byte written; 5 bytes at position 10 give endPos
        // 14.
        long endPos = this.position + (long) len - 1L;
        // A write that ends inside the window is kept in memory; one that reaches past bufferEnd
        // goes straight to the file after the window is flushed.
        if (endPos <= this.bufferEnd) {
            System.arraycopy(b, off, this.buffer, (int) (this.position - this.bufferStart), len);
            this.dirty = true;
            // validCount only grows, so overwriting the middle keeps the tail valid: with
            // bufferStart 0, validCount 20 and endPos 14 it stays 20.
            this.validCount = (int) this.max(this.validCount, endPos - this.bufferStart + 1L);
        } else {
            this.flushBuffer();
            super.seek(this.position);
            super.write(b, off, len);
        }
        if (endPos > this.lastPosition) {
            this.lastPosition = endPos;
        }
        // Leaves position one past the written bytes, loading a new window when that crosses
        // bufferEnd.
        this.seek(endPos + 1L);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int mLen = len;
        long endPos = this.position + (long) mLen - 1L;
        if (endPos > this.bufferEnd || endPos >= this.lastPosition) {
            if (endPos > this.lastPosition) {
                // The count is cut to run from position to the end of the file as length() reports
                // it.
                mLen = (int) (this.length() - this.position + 1L);
            }
            this.flushBuffer();
            super.seek(this.position);
            mLen = super.read(b, off, mLen);
            endPos = this.position + (long) mLen - 1L;
        } else {
            System.arraycopy(this.buffer, (int) (this.position - this.bufferStart), b, off, mLen);
        }
        // position advances by the count read.
        this.seek(endPos + 1L);
        return mLen;
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    @Override
    public void seek(long pos) throws IOException {
        // Position 0 maps to the first byte after a byte order mark, so readers never see the
        // mark.
        if (this.hasBom && pos == 0L) {
            pos += BOM_LENGTH;
        }
        if (pos < this.bufferStart || pos > this.bufferEnd) {
            this.flushBuffer();
            if (pos >= 0L && pos <= this.lastPosition && this.lastPosition != 0L) {
                // With a 131072-byte window, pos 300000 gives bufferStart 262144 and bufferEnd
                // 393215.
                this.bufferStart = this.alignMask & pos;
                this.validCount = this.fillBuffer();
            } else if (pos != 0L || this.lastPosition != 0L) {
                if (pos == this.lastPosition + 1L) {
                    this.bufferStart = pos;
                    this.validCount = 0;
                }
            } else {
                this.bufferStart = pos;
                this.validCount = 0;
            }
            // bufferEnd is recomputed even when bufferStart did not change.
            this.bufferEnd = this.bufferStart + (long) this.bufferSize - 1L;
        }
        this.position = pos;
    }

    @Override
    public long length() throws IOException {
        return this.max(this.lastPosition + 1L, super.length());
    }

    /**
     * Reads from position to the next newline, decodes with the charset of KEncodingType and
     * leaves position after the terminator; null is returned when nothing is left. len counts
     * every byte consumed including the terminator, and totalLen the bytes already copied to
     * lineBuffer from earlier windows.
     */
    public String readLineByEncoding(int KEncodingType) throws IOException {
        int totalLen = 0;
        int j;
        // The terminator is not copied, so its slots keep these zeros and decode as zero bytes at
        // the end of the text.
        for (j = 0; j < this.lineBuffer.length; ++j) {
            this.lineBuffer[j] = 0;
        }
        int len = 0;
        int startIndex = 0;
        while (true) {
            // Offset of position in the current window, where the scan for byte 10 starts.
            startIndex = (int) (this.position - this.bufferStart);
            int i;
            for (i = startIndex; i < this.validCount; ++i) {
                ++len;
                if (this.buffer[i] == 10) {
                    // A line too long for lineBuffer leaves the loop and is cut at a separator by
                    // readBytesDecoded.
                    if (totalLen + i - startIndex > this.lineBuffer.length) {
                        break;
                    }
                    System.arraycopy(this.buffer, startIndex, this.lineBuffer, totalLen, i - startIndex);
                    switch (KEncodingType) {
                        case 4:
                            // In UTF-16BE a newline is 00 0A: a 10 after a nonzero byte belongs to
                            // another character.
                            if (i == 0 || this.buffer[i - 1] != 0) {
                                // continue acts on the for loop, so the scan goes on past this 10,
                                // which belongs to another character.
                                continue;
                            }
                        // Types 1, 3 and 5 end the line at a single 10 byte; type 4 falls through
                        // to here once the byte before is 0.
                        case 1:
                        case 3:
                        case 5:
                            // Moves one past the newline: with bufferStart 0, position 100,
                            // startIndex 100 and a newline at i 130, position becomes 131.
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 2:
                            // In UTF-16LE a newline is 0A 00, so a 10 followed by a nonzero byte
                            // is part of another character.
                            if (this.buffer[i + 1] != 0) {
                                continue;
                            }
                            this.seek(this.position + (long) i + 2L - startIndex);
                            // len also counts the second terminator byte.
                            ++len;
                    }
                    if (KEncodingType == 1) {
                        return this.decode(this.lineBuffer, 0, len, "GBK");
                    }
                    if (KEncodingType == 3) {
                        return this.decode(this.lineBuffer, 0, len, "utf8");
                    }
                    if (KEncodingType == 2) {
                        return this.decode(this.lineBuffer, 0, len, "UTF16-LE");
                    }
                    if (KEncodingType == 4) {
                        return this.decode(this.lineBuffer, 0, len, "UTF16-BE");
                    }
                    if (KEncodingType == 5) {
                        return this.decode(this.lineBuffer, 0, len, "Big5");
                    }
                }
            }
            // The window ran out without a newline: either the line overflowed lineBuffer or it
            // goes on in the next window.
            if (totalLen + i - startIndex > this.lineBuffer.length) {
                String s = this.readBytesDecoded(KEncodingType, startIndex);
                if (TextUtils.isEmpty(s)) {
                    s = EMPTY_STRING;
                }
                return s;
            }
            System.arraycopy(this.buffer, startIndex, this.lineBuffer, totalLen, i - startIndex);
            // Reaching lastPosition means the file ends in this window, so the bytes gathered form
            // the last line.
            if (this.position + i - startIndex >= this.lastPosition) {
                if (len == 0) {
                    // Nothing was read, so position was already at the end of the file.
                    return null;
                }
                this.seek(this.position + i - startIndex);
                if (KEncodingType == 1) {
                    return this.decode(this.lineBuffer, 0, len, "GBK");
                } else if (KEncodingType == 3) {
                    return this.decode(this.lineBuffer, 0, len, "utf8");
                } else if (KEncodingType == 2) {
                    return this.decode(this.lineBuffer, 0, len, "UTF16-LE");
                } else if (KEncodingType == 4) {
                    return this.decode(this.lineBuffer, 0, len, "UTF16-BE");
                } else if (KEncodingType == 5) {
                    return this.decode(this.lineBuffer, 0, len, "Big5");
                }
            }
            // Moves to the byte after this window's data, which loads the next window, and adds
            // the copied bytes to totalLen.
            this.seek(this.position + i - startIndex);
            totalLen += i - startIndex;
        }
    }

    /**
     * Decodes count bytes of buffer with the named charset and turns each tab and carriage return
     * into a space, so a CR before LF shows as a trailing space; an unknown charset name is logged
     * and null returned.
     */
    private final String decode(byte[] buffer, int offset, int count, String type) {
        String result = null;
        try {
            result = new String(buffer, offset, count, type);
            if (result != null) {
                if (result.indexOf('\t') != -1 || result.indexOf('\r') != -1) {
                    result = result.replace('\t', ' ');
                }
                if (result.indexOf('\r') != -1) {
                    result = result.replace('\r', ' ');
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(e);
        }
        return result;
    }

    /**
     * Reads the next line like readLineByEncoding, but drops a carriage return before the newline
     * and returns the empty string for a line longer than linelen bytes or an empty one, while
     * still moving position past it. A line in one window is decoded straight from buffer;
     * lineBuffer is used only when it crossed windows.
     */
    public String readLineLimited(int KEncodingType, int linelen) throws IOException {
        String result = EMPTY_STRING;
        int len = 0;
        int textLen = 0;
        int totalLen = 0;
        int startIndex;
        while (true) {
            startIndex = (int) (this.position - this.bufferStart);
            int i;
            for (i = startIndex; i < this.validCount; ++i) {
                ++len;
                if (this.buffer[i] == 10) {
                    // Only a line that crossed windows is assembled in lineBuffer, followed by two
                    // zero bytes.
                    if (totalLen != 0 && len <= linelen) {
                        System.arraycopy(this.buffer, startIndex, this.lineBuffer, totalLen, i - startIndex);
                        this.lineBuffer[totalLen + i - startIndex + 1] = 0;
                        this.lineBuffer[totalLen + i - startIndex + 2] = 0;
                    }
                    // textLen is the text byte count before the newline, with a carriage return
                    // taken off below.
                    textLen = i - startIndex;
                    if (KEncodingType == 2) {
                        // In UTF-16LE the CR of 0D 00 0A 00 sits at i - 2, and both of its bytes
                        // are dropped.
                        if (i >= 2 && this.buffer[i - 2] == 13) {
                            --textLen;
                            --textLen;
                        }
                    } else if (KEncodingType == 4) {
                        // In UTF-16BE the pair 00 0D 00 0A also puts 0D at i - 2.
                        if (i >= 2 && this.buffer[i - 2] == 13) {
                            --textLen;
                            --textLen;
                        }
                    } else if (i >= 1 && this.buffer[i - 1] == 13) {
                        --textLen;
                    }
                    switch (KEncodingType) {
                        case 1:
                            // len counts bytes consumed including the newline, so linelen caps the
                            // raw byte length of the line.
                            if (totalLen == 0 && len <= linelen && textLen > 0) {
                                result = new String(this.buffer, startIndex, textLen, "GBK");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 2:
                            if (this.buffer[i + 1] != 0) {
                                continue;
                            }
                            if (totalLen == 0 && len <= linelen && textLen > 0) {
                                result = new String(this.buffer, startIndex, textLen, "UTF16-LE");
                            }
                            this.seek(this.position + (long) i + 2L - startIndex);
                            ++len;
                            break;
                        case 3:
                            if (totalLen == 0 && len <= linelen && textLen > 0) {
                                result = new String(this.buffer, startIndex, textLen, "utf8");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 4:
                            if (i == 0 || this.buffer[i - 1] != 0) {
                                continue;
                            }
                            if (totalLen == 0 && len <= linelen && textLen > 0) {
                                result = new String(this.buffer, startIndex, textLen - 1, "UTF16-BE");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 5:
                            if (totalLen == 0 && len <= linelen && textLen > 0) {
                                result = new String(this.buffer, startIndex, textLen, "Big5");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                    }
                    if (KEncodingType == 1) {
                        // i equal to startIndex means the 10 was the first byte scanned in this
                        // window, which gives the empty string.
                        if (len <= linelen && i - startIndex != 0) {
                            if (totalLen != 0) {
                                result = new String(this.lineBuffer, 0, len, "GBK");
                            }
                            return result;
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 3) {
                        if (len <= linelen && i - startIndex != 0) {
                            if (totalLen != 0) {
                                result = new String(this.lineBuffer, 0, len, "utf8");
                            }
                            return result;
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 2) {
                        if (len <= linelen && i - startIndex != 0) {
                            if (totalLen != 0) {
                                result = new String(this.lineBuffer, 0, len, "UTF16-LE");
                            }
                            return result;
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 4) {
                        if (len <= linelen && i - startIndex != 0) {
                            if (totalLen != 0) {
                                result = new String(this.lineBuffer, 0, len, "UTF16-BE");
                            }
                            return result;
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 5) {
                        if (len <= linelen && i - startIndex != 0) {
                            if (totalLen != 0) {
                                result = new String(this.lineBuffer, 0, len, "Big5");
                            }
                            return result;
                        } else {
                            return EMPTY_STRING;
                        }
                    }
                }
            }
            // Overflow goes to readStringBetween, which cuts at the first separator in the window.
            if (totalLen + i - startIndex > this.lineBuffer.length) {
                result = this.readStringBetween(KEncodingType, linelen, startIndex);
                if (TextUtils.isEmpty(result)) {
                    result = EMPTY_STRING;
                }
                return result;
            }
            System.arraycopy(this.buffer, startIndex, this.lineBuffer, totalLen, i - startIndex);
            if (this.position + i - startIndex >= this.lastPosition) {
                if (len == 0) {
                    return null;
                } else {
                    this.seek(this.position + i - startIndex);
                    // textLen stays 0 unless a 10 byte was met, so a last line holding no 10 byte
                    // gives the empty string.
                    if (KEncodingType == 1) {
                        if (len <= linelen && textLen > 0) {
                            return new String(this.lineBuffer, 0, len, "GBK");
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 3) {
                        if (len <= linelen && textLen > 0) {
                            return new String(this.lineBuffer, 0, len, "utf8");
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 2) {
                        if (len <= linelen && textLen > 0) {
                            return new String(this.lineBuffer, 0, len, "UTF16-LE");
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 4) {
                        if (len <= linelen && textLen > 0) {
                            return new String(this.lineBuffer, 0, len, "UTF16-BE");
                        } else {
                            return EMPTY_STRING;
                        }
                    } else if (KEncodingType == 5) {
                        if (len <= linelen && textLen > 0) {
                            return new String(this.lineBuffer, 0, len, "Big5");
                        } else {
                            return EMPTY_STRING;
                        }
                    }
                }
            }
            this.seek(this.position + i - startIndex);
            totalLen += i - startIndex;
        }
    }

    /**
     * Reads the record from position to the next newline and returns a LineResult holding the
     * encoding type, the start position and the decoded text, with position left after the
     * terminator. Text is null when the window is empty or nothing is left; a record too long for
     * lineBuffer is cut at a separator by readRecordLimited.
     */
    public LineResult readRecord(int KEncodingType, long rightRulerPos) throws IOException {
        int len = 0;
        LineResult result = new LineResult();
        result.setEncodingType(KEncodingType);
        int totalLen = 0;
        int startIndex = 0;
        // Record start, saved for the result before the scan moves position.
        long oldPosition = this.position;
        long endIdx = this.validCount;
        if (-1L >= 0L) {
            endIdx = Math.min((long) this.validCount, -1L);
        }
        // An empty window, as at the append point, ends the loop with null text.
        while (this.validCount != 0) {
            startIndex = (int) (this.position - this.bufferStart);
            endIdx = this.validCount;
            int i;
            for (i = startIndex; i < endIdx; ++i) {
                ++len;
                if (this.buffer[i] == 10) {
                    // Only a record that crossed windows is copied into lineBuffer.
                    if (totalLen != 0) {
                        System.arraycopy(this.buffer, startIndex, this.lineBuffer, totalLen, i - startIndex);
                        this.lineBuffer[totalLen + i - startIndex + 1] = 0;
                    }
                    // The two bytes after the newline are saved so they can be put back after
                    // decoding, leaving the window data as it was.
                    byte ff = this.getByteAt(this.buffer, i + 1);
                    byte ssb = this.getByteAt(this.buffer, i + 2);
                    this.setByteAt(this.buffer, i + 1, (byte) 0);
                    String rs = null;
                    switch (KEncodingType) {
                        case 1:
                            if (totalLen == 0) {
                                // len runs from startIndex through the newline, so the 10 is
                                // decoded with the text and kept, as decode replaces only tabs and
                                // carriage returns.
                                rs = this.decode(this.buffer, startIndex, len, "GBK");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 2:
                            if (ff != 0) {
                                this.setByteAt(this.buffer, i + 1, ff);
                                continue;
                            }
                            if (totalLen == 0) {
                                if (this.buffer.length > i + 2) {
                                    this.buffer[i + 2] = 0;
                                }
                                // len + 1 takes in the 00 after the 0A, so the record ends with a
                                // whole UTF-16LE newline.
                                rs = this.decode(this.buffer, startIndex, len + 1, "UTF16-LE");
                            }
                            this.seek(this.position + (long) i + 2L - startIndex);
                            ++len;
                            break;
                        case 3:
                            if (totalLen == 0) {
                                rs = this.decode(this.buffer, startIndex, len, "utf8");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 4:
                            // Type 4 needs a 0 before the 10; otherwise the saved byte is restored
                            // and the scan goes on.
                            if (i == 0 || this.buffer[i - 1] != 0) {
                                this.setByteAt(this.buffer, i + 1, ff);
                                continue;
                            }
                            if (totalLen == 0) {
                                rs = this.decode(this.buffer, startIndex, len, "UTF16-BE");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        case 5:
                            if (totalLen == 0) {
                                rs = this.decode(this.buffer, startIndex, len, "Big5");
                            }
                            this.seek(this.position + (long) i + 1L - startIndex);
                    }
                    // Restoring both bytes undoes the zero written above.
                    this.setByteAt(this.buffer, i + 1, ff);
                    this.setByteAt(this.buffer, i + 2, ssb);
                    if (KEncodingType == 1) {
                        // rs is still null when the record crossed windows or decode failed, and
                        // lineBuffer is decoded instead.
                        if (rs == null) {
                            rs = this.decode(this.lineBuffer, 0, len, "GBK");
                        }
                        result.setPosition(oldPosition);
                        result.setText(rs);
                        return result;
                    } else if (KEncodingType == 3) {
                        if (rs == null) {
                            rs = this.decode(this.lineBuffer, 0, len, "utf8");
                        }
                        result.setPosition(oldPosition);
                        result.setText(rs);
                        return result;
                    } else if (KEncodingType == 2) {
                        if (rs == null) {
                            rs = this.decode(this.lineBuffer, 0, len, "UTF16-LE");
                        }
                        result.setPosition(oldPosition);
                        result.setText(rs);
                        return result;
                    } else if (KEncodingType == 4) {
                        if (rs == null) {
                            rs = this.decode(this.lineBuffer, 0, len, "UTF16-BE");
                        }
                        result.setPosition(oldPosition);
                        result.setText(rs);
                        return result;
                    } else if (KEncodingType == 5) {
                        if (rs == null) {
                            rs = this.decode(this.lineBuffer, 0, len, "Big5");
                        }
                        result.setPosition(oldPosition);
                        result.setText(rs);
                        return result;
                    }
                }
            }
            // The window ran out without a newline; a record too long for lineBuffer is cut at the
            // separator, or given null text when none is found.
            if (totalLen + i - startIndex > this.lineBuffer.length) {
                LineResult limited = this.readRecordLimited(KEncodingType, startIndex, endIdx);
                if (limited == null) {
                    result.setText(null);
                    limited = result;
                }
                return limited;
            }
            System.arraycopy(this.buffer, startIndex, this.lineBuffer, totalLen, i - startIndex);
            // The file ends in this window, so the gathered bytes form the last record.
            if (this.position + i - startIndex >= this.lastPosition) {
                if (len == 0) {
                    result.setText(null);
                    return result;
                }
                String text;
                this.seek(this.position + i - startIndex);
                if (KEncodingType == 1) {
                    text = this.decode(this.lineBuffer, 0, len, "GBK");
                    result.setPosition(oldPosition);
                    result.setText(text);
                    return result;
                } else if (KEncodingType == 3) {
                    text = this.decode(this.lineBuffer, 0, len, "utf8");
                    result.setPosition(oldPosition);
                    result.setText(text);
                    return result;
                } else if (KEncodingType == 2) {
                    text = this.decode(this.lineBuffer, 0, len, "UTF16-LE");
                    result.setPosition(oldPosition);
                    result.setText(text);
                    return result;
                } else if (KEncodingType == 4) {
                    text = this.decode(this.lineBuffer, 0, len, "UTF16-BE");
                    result.setPosition(oldPosition);
                    result.setText(text);
                    return result;
                } else if (KEncodingType == 5) {
                    text = this.decode(this.lineBuffer, 0, len, "Big5");
                    result.setPosition(oldPosition);
                    result.setText(text);
                    return result;
                }
            }
            this.seek(this.position + i - startIndex);
            totalLen += i - startIndex;
        }
        result.setPosition(oldPosition);
        result.setText(null);
        return result;
    }

    /**
     * Ignores positions outside data instead of throwing, so callers can touch i + 1 and i + 2 at
     * the end of the window.
     */
    public final void setByteAt(byte[] data, int pos, byte value) {
        if (pos >= 0 && pos < data.length) {
            data[pos] = value;
        }
    }

    /**
     * Returns 0 for a position outside data.
     */
    public final byte getByteAt(byte[] data, int pos) {
        return pos >= 0 && pos < data.length ? data[pos] : 0;
    }

    /**
     * Decodes the bytes from file index start up to, but not including, rightRulerPos and sets
     * position back to its value before the call. The bytes gather in a scratch array of
     * bufferSize bytes; a span that would not fit gives the empty string, and reaching the end of
     * file with nothing read gives null.
     */
    public String readStringUntil(int KEncodingType, long start, long rightRulerPos) throws IOException {
        byte[] data = new byte[this.bufferSize];
        int j = 0;
        int len = 0;
        int totalLen = 0;
        long oldPosition = this.position;
        this.seek(start);
        long baseIndex;
        while (true) {
            j = (int) (this.position - this.bufferStart);
            baseIndex = this.position;
            int i = j;
            // The scan covers the whole window up to bufferEnd, while baseIndex tracks the file
            // index of buffer[i].
            while (i <= this.bufferEnd - this.bufferStart) {
                ++len;
                if (baseIndex == rightRulerPos) {
                    // The byte at rightRulerPos is left out: with start 100 and rightRulerPos 105,
                    // len reaches 6 at index 105 and drops to 5, covering bytes 100 to 104.
                    --len;
                    System.arraycopy(this.buffer, j, data, totalLen, i - j);
                    switch (KEncodingType) {
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            this.seek(this.position + (long) i + 1L - j);
                            break;
                        case 2:
                            this.seek(this.position + (long) i + 2L - j);
                    }
                    // position returns to its value before the call whatever was read.
                    this.seek(oldPosition);
                    if (KEncodingType == 1) {
                        return this.decode(data, 0, len, "GBK");
                    }
                    if (KEncodingType == 3) {
                        return this.decode(data, 0, len, "utf8");
                    }
                    if (KEncodingType == 2) {
                        return this.decode(data, 0, len, "UTF16-LE");
                    }
                    if (KEncodingType == 4) {
                        return this.decode(data, 0, len, "UTF16-BE");
                    }
                    if (KEncodingType == 5) {
                        return this.decode(data, 0, len, "Big5");
                    }
                }
                ++baseIndex;
                ++i;
            }
            // The span would overrun the scratch array, so the empty string is returned.
            if (totalLen + i - j > data.length) {
                this.seek(oldPosition);
                return EMPTY_STRING;
            }
            System.arraycopy(this.buffer, j, data, totalLen, i - j);
            if (this.position + i - j >= this.lastPosition) {
                this.seek(oldPosition);
                if (len == 0) {
                    return null;
                }
                if (KEncodingType == 1) {
                    return this.decode(data, 0, len, "GBK");
                }
                if (KEncodingType == 3) {
                    return this.decode(data, 0, len, "utf8");
                }
                if (KEncodingType == 2) {
                    return this.decode(data, 0, len, "UTF16-LE");
                }
                if (KEncodingType == 4) {
                    return this.decode(data, 0, len, "UTF16-BE");
                }
                if (KEncodingType == 5) {
                    return this.decode(data, 0, len, "Big5");
                }
            }
            this.seek(this.position + i - j);
            totalLen += i - j;
        }
    }

    /**
     * Scans back from position for a newline, moves just past it and reads that line forward.
     * Index 0 of the window is never examined. When no newline is found, the scan goes on from the
     * byte before the window, and in the first window the line at the start is read.
     */
    public String readPreviousLine(int KEncodingType) throws IOException {
        // Offset of position in the window; the scan starts at that byte, so with position on the
        // first byte of a line the newline ending the line before is met first and that same line
        // is read.
        int x = (int) (this.position - this.bufferStart);

        while (true) {
            for (int k = x; k > 0; --k) {
                if (this.buffer[k] == 10) {
                    switch (KEncodingType) {
                        case 1:
                        case 3:
                        case 5:
                            // position + k + 1 - x equals bufferStart + k + 1, the byte just past
                            // the newline.
                            this.seek(this.position + (long) k + 1L - x);
                            break;
                        case 2:
                            // A 10 followed by a nonzero byte is not a UTF-16LE newline, so the
                            // scan goes on.
                            if (this.buffer[k + 1] != 0) {
                                continue;
                            }
                            this.seek(this.position + (long) k + 2L - x);
                            break;
                        case 4:
                            if (k == 0 || this.buffer[k - 1] != 0) {
                                continue;
                            }
                            this.seek(this.position + (long) k + 1L - x);
                    }
                    // readLineByEncoding reads forward from the new position and leaves position
                    // after that line.
                    return this.readLineByEncoding(KEncodingType);
                }
            }
            // No newline back to the start of the file: the first line is read from 0, past any
            // byte order mark.
            if (this.bufferStart == 0L) {
                this.seek(0L);
                return this.readLineByEncoding(KEncodingType);
            }
            // Loads the window holding the byte before this one and scans it from there; when
            // bufferStart is a multiple of bufferSize, x becomes bufferSize - 1.
            this.seek(this.bufferStart - 1L);
            x = (int) (this.position - this.bufferStart);
        }
    }

    /**
     * Finds the start of the line before the one at position, moves position there and returns it,
     * or returns 0 when there is none. The scan starts two bytes back for single-byte encodings
     * and three for UTF-16, passing over the terminator that ends the previous line: with
     * bufferStart 0 and position 50 after a 10 at 49 in GBK, it starts at 48.
     */
    public long findPreviousLineStart(int KEncodingType) throws IOException {
        int k = KEncodingType != 1 && KEncodingType != 3 && KEncodingType != 5 ? (int) (this.position - this.bufferStart - 3L) : (int) (this.position - this.bufferStart - 2L);

        while (true) {
            int i;
            for (i = k; i > 0; --i) {
                if (this.buffer[i] == 10) {
                    switch (KEncodingType) {
                        case 1:
                        case 3:
                        case 5:
                            // Moves just past the newline found, to bufferStart + i + 1.
                            this.seek(this.bufferStart + (long) i + 1L);
                            break;
                        case 2:
                            if (this.buffer[i + 1] != 0) {
                                continue;
                            }
                            this.seek(this.bufferStart + (long) i + 2L);
                            break;
                        case 4:
                            if (i == 0 || this.buffer[i - 1] != 0) {
                                continue;
                            }
                            this.seek(this.bufferStart + (long) i + 1L);
                    }
                    return this.position;
                }
            }

            // At file index 0 there is no earlier line.
            if (this.position == 0L) {
                return 0L;
            }

            // In the first window with no newline found, position is set to 0 directly, without
            // seek; the next pass finds no newline again and returns 0.
            if (this.bufferStart == 0L) {
                this.position = 0L;
                continue;
            }
            // Loads the previous window and moves position to its start.
            this.seek(this.bufferStart - (long) this.bufferSize);
            // i is 0 after a full scan, or equal to k when k was not positive: k -1 makes the next
            // scan start at bufferSize - 2.
            if (i < 0) {
                k = this.bufferSize - 1 + i;
            } else {
                k = this.bufferSize - 1;
            }
        }
    }

    @Override
    public void setLength(long newLength) throws IOException {
        if (newLength > 0L) {
            this.lastPosition = newLength - 1L;
        } else {
            this.lastPosition = 0L;
        }
        super.setLength(newLength);
    }

    @Override
    public long getFilePointer() throws IOException {
        // Returns the logical position, which is 3 after seek(0) on a file with a byte order mark.
        return this.position;
    }

    public long getRawPointer() throws IOException {
        // Adds the mark length to the underlying pointer when a byte order mark was found.
        return this.hasBom ? super.getFilePointer() + BOM_LENGTH : super.getFilePointer();
    }

    private long max(long a, long b) {
        return a > b ? a : b;
    }

    /**
     * Gives the charset used to encode the separator; any code other than 1, 2, 4 and 5 gets utf8.
     */
    private static String charsetName(int KEncodingType) {
        switch (KEncodingType) {
            case 1:
                return "GBK";
            case 2:
                return "UTF-16LE";
            case 4:
                return "UTF-16BE";
            case 5:
                return "Big5";
            default:
                return "utf8";
        }
    }

    @Override
    public void close() throws IOException {
        // flushBuffer writes dirty window bytes before the underlying file is closed.
        this.lineBuffer = null;
        this.flushBuffer();
        super.close();
    }

    public long getLastPosition() {
        return this.lastPosition;
    }

    public boolean isAtStart() throws IOException {
        // True when position is 0, or 3 when a byte order mark was found, which is where seek(0)
        // leaves it.
        long pointer = this.getFilePointer();
        if (this.hasBom) {
            pointer -= BOM_LENGTH;
        }
        return pointer == 0L;
    }

    /**
     * Cuts a record at the first ideographic full stop between startIndex and endIdx in the
     * window, keeping the separator, and returns it in a LineResult with the start position;
     * position moves past the separator. null is returned when no match is found.
     */
    private LineResult readRecordLimited(int KEncodingType, int startIndex, long endIdx) throws IOException {
        int len = 0;
        LineResult result = new LineResult();
        result.setEncodingType(KEncodingType);
        long oldPosition = this.position;
        // Fall back to splitting on the ideographic full stop
        byte[] seperators = "。".getBytes(charsetName(KEncodingType));
        // The separator is encoded in the charset of the encoding type, so it is matched as the
        // bytes the file holds.
        int seperatorsLen = seperators.length;
        // len stays equal to i - startIndex + 1, the byte count through index i, also after the
        // jump over a separator.
        for (int i = startIndex; i < endIdx; i++) {
            len++;
            boolean match = true;
            // Within the last seperatorsLen bytes before endIdx no comparison is made and match
            // stays true, so the record ends at that byte.
            if (i + seperatorsLen < endIdx) {
                for (int k = 0; k < seperators.length; k++) {
                    if (this.buffer[i + k] != seperators[k]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    // The match moves to the last byte of the separator, so the record keeps it
                    // whole.
                    i += seperatorsLen - 1;
                    // For type 3 the separator is 3 bytes in UTF-8, so i and len both grow by 2.
                    len += seperatorsLen - 1;
                }
            }
            if (match) {
                String rs = null;
                // 往后多读一个字节读取二,多读两个字节读取三
                byte ff = this.getByteAt(this.buffer, i + 1);
                byte ssb = this.getByteAt(this.buffer, i + 2);
                // The byte after the record is zeroed for decoding and put back below.
                this.setByteAt(this.buffer, i + 1, (byte) 0);
                switch (KEncodingType) {
                    case 1:
                        rs = this.decode(this.buffer, startIndex, len, "GBK");
                        this.seek(this.position + (long) i + 1L - startIndex);
                        break;
                    case 2:
                        // i is the separator's last byte, so an even offset from startIndex gives
                        // an odd-length record, which cannot be whole UTF-16, and the scan goes
                        // on.
                        if ((i - startIndex) % 2 == 0) {
                            this.setByteAt(this.buffer, i + 1, ff);
                            continue;
                        } else {
                            if (this.buffer.length > i + 2) {
                                this.buffer[i + 2] = 0;
                            }
                            rs = this.decode(this.buffer, startIndex, len, "UTF16-LE");
                            this.seek(this.position + (long) i + 1L - startIndex);
                            len++;
                            break;
                        }
                    case 3:
                        rs = this.decode(this.buffer, startIndex, len, "utf8");
                        this.seek(this.position + (long) i + 1L - startIndex);
                        break;
                    case 4:
                        if ((i - startIndex) % 2 == 0) {
                            this.setByteAt(this.buffer, i + 1, ff);
                            continue;
                        } else {
                            rs = this.decode(this.buffer, startIndex, len, "UTF16-BE");
                            this.seek(this.position + (long) i + 1L - startIndex);
                            break;
                        }
                    case 5:
                        rs = this.decode(this.buffer, startIndex, len, "Big5");
                        this.seek(this.position + (long) i + 1L - startIndex);
                        break;
                }

                // Restores the two saved bytes so the window keeps its data.
                this.setByteAt(this.buffer, i + 1, ff);
                this.setByteAt(this.buffer, i + 2, ssb);
                if (KEncodingType == 1) {
                    // rs is null here when decode returned null, and lineBuffer is decoded
                    // instead.
                    if (rs == null) {
                        rs = this.decode(this.lineBuffer, 0, len, "GBK");
                    }
                    result.setPosition(oldPosition);
                    result.setText(rs);
                    return result;
                } else if (KEncodingType == 3) {
                    if (rs == null) {
                        rs = this.decode(this.lineBuffer, 0, len, "utf8");
                    }
                    result.setPosition(oldPosition);
                    result.setText(rs);
                    return result;
                } else if (KEncodingType == 2) {
                    if (rs == null) {
                        rs = this.decode(this.lineBuffer, 0, len, "UTF16-LE");
                    }
                    result.setPosition(oldPosition);
                    result.setText(rs);
                    return result;
                } else if (KEncodingType == 4) {
                    if (rs == null) {
                        rs = this.decode(this.lineBuffer, 0, len, "UTF16-BE");
                    }
                    result.setPosition(oldPosition);
                    result.setText(rs);
                    return result;
                } else if (KEncodingType == 5) {
                    if (rs == null) {
                        rs = this.decode(this.lineBuffer, 0, len, "Big5");
                    }
                    result.setPosition(oldPosition);
                    result.setText(rs);
                    return result;
                }
            }

        }

        // No separator was found in the window.
        return null;
    }

    /**
     * Cuts a piece at the first ideographic full stop from startIndex in the window, encoded here
     * with the platform default charset; like readLineLimited it gives the empty string for a
     * piece longer than linelen bytes or an empty one. position moves to the byte after the
     * separator's first byte, and null is returned when no separator is found.
     */
    private String readStringBetween(int KEncodingType, int linelen, int startIndex) throws IOException {
        int len = 0;
        String result = EMPTY_STRING;
        byte[] seperators = "。".getBytes();
        int seperatorsLen = seperators.length;
        for (int i = startIndex; i < this.validCount; i++) {
            ++len;
            boolean match = true;
            // Within the last seperatorsLen bytes of valid data no comparison is made and match
            // stays true.
            if (i + seperatorsLen < this.validCount) {
                for (int k = 0; k < seperators.length; ++k) {
                    if (this.buffer[i + k] != seperators[k]) {
                        match = false;
                        break;
                    }
                }
            }
            if (!match) continue;
            // i is the separator's first byte, so textLen counts the text before it.
            int textLen = i - startIndex;
            if (KEncodingType == 2) {
                if (i >= 2 && this.buffer[i - 2] == 13) {
                    textLen -= 2;
                }
            } else if (KEncodingType == 4) {
                // For type 4 a 13 right before the separator removes two bytes.
                if (i >= 1 && this.buffer[i - 1] == 13) {
                    textLen -= 2;
                }
            } else if (i >= 1 && this.buffer[i - 1] == 13) {
                textLen--;
            }
            switch (KEncodingType) {
                case 1: {
                    if (len <= linelen && textLen > 0) {
                        result = new String(this.buffer, startIndex, textLen, "GBK");
                    }
                    this.seek(this.position + (long) i + 1L - (long) startIndex);
                    break;
                }
                case 2: {
                    if (this.buffer[i + 1] != 0) continue;
                    if (len <= linelen && textLen > 0) {
                        result = new String(this.buffer, startIndex, textLen, "UTF16-LE");
                    }
                    this.seek(this.position + (long) i + 2L - (long) startIndex);
                    ++len;
                    break;
                }
                case 3: {
                    if (len <= linelen && textLen > 0) {
                        result = new String(this.buffer, startIndex, textLen, "utf8");
                    }
                    this.seek(this.position + (long) i + 1L - (long) startIndex);
                    break;
                }
                case 4: {
                    if (len <= linelen && textLen > 0) {
                        // Type 4 decodes one byte fewer than textLen.
                        result = new String(this.buffer, startIndex, --textLen, "UTF16-BE");
                    }
                    this.seek(this.position + (long) i + 1L - (long) startIndex);
                    break;
                }
                case 5: {
                    if (len <= linelen && textLen > 0) {
                        result = new String(this.buffer, startIndex, textLen, "Big5");
                    }
                    this.seek(this.position + (long) i + 1L - (long) startIndex);
                }
            }

            if (KEncodingType == 1) {
                // i equal to startIndex means the separator opened the piece, giving the empty
                // string.
                if (len <= linelen && i - startIndex != 0) {
                    return result;
                }

                return EMPTY_STRING;
            } else if (KEncodingType == 3) {
                if (len <= linelen && i - startIndex != 0) {
                    return result;
                }

                return EMPTY_STRING;
            } else if (KEncodingType == 2) {
                if (len <= linelen && i - startIndex != 0) {

                    return result;
                }
                return EMPTY_STRING;
            } else if (KEncodingType == 4) {
                if (len <= linelen && i - startIndex != 0) {

                    return result;

                }
                return EMPTY_STRING;
            } else if (KEncodingType == 5) {
                if (len <= linelen && i - startIndex != 0) {

                    return result;

                }
                return EMPTY_STRING;

            }
        }
        return null;
    }

    /**
     * Copies the bytes from startIndex through the first ideographic full stop, encoded in the
     * charset of KEncodingType, into a new array, decodes them and moves position past the
     * separator; null is returned when none is in the window.
     */
    private String readBytesDecoded(int KEncodingType, int startIndex) throws IOException {
        // A local array of bufferSize bytes, apart from the lineBuffer field.
        byte[] lineBuffer = new byte[bufferSize];
        int len = 0;
        byte[] seperators = "。".getBytes(charsetName(KEncodingType));
        int seperatorsLen = seperators.length;
        // len tracks i - startIndex + 1, the number of bytes copied below.
        for (int i = startIndex; i < validCount; i++) {
            ++len;
            boolean match = true;
            if (i + seperatorsLen < validCount) {
                for (int k = 0; k < seperators.length; k++) {
                    if (buffer[i + k] != seperators[k]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    // The match moves to the last byte of the separator, so the piece keeps it
                    // whole.
                    i += seperatorsLen - 1;
                    len += seperatorsLen - 1;
                }
            }
            if (match) {
                // In UTF-16 a match must start on a character, so the piece has an even length.
                if ((KEncodingType == 2 || KEncodingType == 4) && (i - startIndex) % 2 == 0) {
                    continue;
                }
                System.arraycopy(buffer, startIndex, lineBuffer, 0, i - startIndex + 1);
                // Moves position to bufferStart + i + 1, the byte after the separator.
                seek(this.position + (long) i + 1L - (long) startIndex);
                if (KEncodingType == 1) {
                    return this.decode(lineBuffer, 0, len, "GBK");
                } else if (KEncodingType == 3) {
                    return this.decode(lineBuffer, 0, len, "utf8");
                } else if (KEncodingType == 2) {
                    return this.decode(lineBuffer, 0, len, "UTF16-LE");
                } else if (KEncodingType == 4) {
                    return this.decode(lineBuffer, 0, len, "UTF16-BE");
                } else if (KEncodingType == 5) {
                    return this.decode(lineBuffer, 0, len, "Big5");
                }
            }
        }

        return null;
    }

    /**
     * Scans back from before position for the last byte of an ideographic full stop, encoded with
     * the platform default charset, moves position to the byte after it and returns that position,
     * or 0 at the start of the file. The start offset and the step into earlier windows follow
     * findPreviousLineStart.
     */
    private long seekBackwardLine(int KEncodingType) throws IOException {
        int i = KEncodingType != 1 && KEncodingType != 3 && KEncodingType != 5 ? (int) (this.position - this.bufferStart - 3L) : (int) (this.position - this.bufferStart - 2L);
        byte[] seperators = "。".getBytes();
        int seperatorsLen = seperators.length;

        while (true) {
            int j;
            for (j = i; j > 0; --j) {
                boolean match = true;
                // Where j - seperatorsLen is not positive no comparison is made and match stays
                // true.
                if (j - seperatorsLen > 0) {
                    for (int k = 0; k < seperatorsLen; ++k) {
                        // Comparing buffer[j - k] with the separator read backwards makes j its
                        // last byte: for a 3-byte separator, buffer[j - 2..j] must equal it.
                        if (this.buffer[j - k] != seperators[seperatorsLen - k - 1]) {
                            match = false;
                            break;
                        }
                    }
                }

                if (match) {
                    switch (KEncodingType) {
                        case 1:
                        case 3:
                        case 5:
                            this.seek(this.bufferStart + (long) j + 1L);
                            break;
                        case 2:
                            // A byte after the match that is nonzero rejects it for UTF-16LE, and
                            // the scan goes on.
                            if (this.buffer[j + 1] != 0) {
                                continue;
                            }

                            this.seek(this.bufferStart + (long) j + 2L);
                            break;
                        case 4:
                            if (j == 0 || this.buffer[j - 1] != 0) {
                                continue;
                            }

                            this.seek(this.bufferStart + (long) j + 1L);
                    }

                    return this.position;
                }
            }

            if (this.position == 0L) {
                return 0L;
            }

            if (this.bufferStart == 0L) {
                this.position = 0L;
                continue;
            }
            this.seek(this.bufferStart - (long) this.bufferSize);
            if (j < 0) {
                i = this.bufferSize - 1 + j;
            } else {
                i = this.bufferSize - 1;
            }
        }
    }
}
