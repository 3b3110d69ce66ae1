/*
 * Parses a binary response buffer with a cursor that moves forward on each read, decoding
 * little-endian ints, longs, shorts, floats, doubles and length-prefixed UTF-8 strings. check()
 * must run first on a fresh reader: it consumes the fixed header (total length, result code, rmId,
 * error text, action id, session id) and, on success, passes the session id to NetWriter and
 * ClickGuard. recordBegin and recordEnd bracket length-prefixed sub-records on a stack so a caller
 * can skip whatever it left unread inside a record. Primitive reads that would pass the end return
 * zero without moving the cursor.
 */
package com.tormelin.netprotocol.netreader;

import android.text.TextUtils;

import com.tormelin.AppConstants;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.TextConverter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

public class NetReader
{
	private static final String ERROR_DATA_EMPTY = "input binary data is empty!";

	private static final String ERROR_DATA_LENGTH = "data length error!";

	private static final String ERROR_LENGTH = "binary length error!";

	/**
	 * Whole response buffer; errorLength reads its length, so only check() tests for a null buffer
	 * before reading.
	 */
	private byte[] data;

	/**
	 * Read cursor into data; each typed read checks for room with errorLength before touching
	 * bytes, then advances by the bytes consumed.
	 */
	private int position;

	private int resultCode;

	private int rmId;

	private int actionId = 0 ;
	
	private boolean needTranslate =true;
	
	/**
	 * Static, so one converter instance is shared by every reader.
	 */
	private static TextConverter converter = new TextConverter();
	
	private boolean debugMode;

	private String SID;

	private String errorMsg;

	/**
	 * Open records, innermost on top; its depth also sets the indentation of debug output.
	 */
	private Stack<RecordInfo> recordInfoStack = new Stack<NetReader.RecordInfo>();

	/**
	 * Span of a length-prefixed record: position is where its 4-byte length prefix starts and
	 * lentgth counts the prefix itself, so the end is position + lentgth.
	 */
	private class RecordInfo
	{
		private int position;
		private int lentgth;

		public RecordInfo(int position, int lentgth)
		{
			this.position = position;
			this.lentgth = lentgth;
		}

		public void setPositon(int positon)
		{
			this.position = positon;
		}

		public void setLength(int length)
		{
			this.lentgth = length;
		}

		public int getRecordPositionBegin()
		{
			return position;
		}

		public int getRecordPositionEnd()
		{
			return position + lentgth;
		}
	}

	/**
	 * 通过将字节数组附着在流上得到一个NetReader实例
	 * 
	 * @param data
	 *            要读取的流
	 */
	public NetReader(byte[] data)
	{
		this.data = data;
		reset();
	}

	/**
	 * 重置读取流位置
	 */
	public void reset()
	{
		// Rewinds to the start and also turns debug mode off, so openDebugMode must be called
		// after any reset; the record stack is left as is.
		this.position = 0;
		this.debugMode = false;
	}

	/**
	 * 开启debug模式 所有的读取操作会被打印到日志文件上
	 */
	public void openDebugMode()
	{
		this.debugMode = true;
	}

	/**
	 * 察看流返回结果
	 * 
	 * @return 返回结果
	 */
	public int getResult()
	{
		return resultCode;
	}

	/**
	 * 察看流返回的RMID值
	 * 
	 * @return RMID值
	 */
	public int getRmId()
	{
		return this.rmId;
	}

	/**
	 * 察看返回的错误消息
	 * 
	 * @return 错误消息
	 */
	public String getErrorMsg()
	{
		return this.errorMsg;
	}

	/**
	 * 察看返回的SID值
	 * 
	 * @return SID值
	 */
	public String getSessionId()
	{
		return this.SID;
	}
	public boolean check(){
		boolean ok = false;
		if (data == null)
		{
			debugOutput(ERROR_DATA_EMPTY);
			return ok;
		}
		// The first int must equal the whole buffer size; a buffer shorter than 4 bytes reads as 0
		// and fails here.
		int len = readInt();
		if (len != data.length)
		{
			errorMsg = ERROR_LENGTH;
			debugOutput(errorMsg);
			return ok;
		}
		// Header fields follow in a fixed order, so these reads must not be reordered.
		resultCode = readInt();
		rmId = readInt();
		errorMsg = readString();
		actionId = readInt();
		SID = readString();
		if (resultCode == NdDataConst.RESULT_OK)
		{
			ok = true;
			if (SID != null && SID.length() > 0)
			{
				// A successful response with a non-empty SID replaces the shared session in
				// NetWriter and ClickGuard, except when its action id is 10011.
				if (actionId != 10011)
				{
					NetWriter.setSessionID(SID);
					if (!SID.equals(ClickGuard.getSessionId()))
					{
						ClickGuard.setSessionId(SID);
					}
				}
			}
		}
		return ok;
	}
	
	public int getActionId()
	{
		return actionId;
	}
    /**
     * 开始录制一段二进制数据
     */
    public void recordBegin(){
    	if(errorLength(4))
    		return;
    	// The length prefix counts its own 4 bytes, so once it is read the record begins at
    	// position - 4.
    	int length = readInt();
    	// Bytes from the prefix start to the buffer end; the length is clamped between 4 and this.
    	// Example: a 100-byte buffer with the prefix at 60 gives position 64 and maxLength 40, so
    	// a declared 50 becomes 40 and the record ends at 100.
    	int maxLength = data.length - position + 4;
    	if (length < 4)
    		length = 4;
    	else if (length > maxLength)
    		length = maxLength;
    	RecordInfo info = new RecordInfo(position-4,length);
    	recordInfoStack.push(info);
    }
	
    /**
     * 结束录制一段二进制数据
     */
    public void recordEnd(){
    	if (recordInfoStack.isEmpty())
    		return;
    	// Jumps the cursor to the record end, skipping fields the caller did not read; with no
    	// open record nothing happens.
    	RecordInfo info = recordInfoStack.pop();
    	if(info!=null)
    		position = info.getRecordPositionEnd();
    }

	/**
	 * 读取一个long
	 * 
	 * @return 读取到的long
	 */
	public long readInt64()
	{
		long value = 0;
		if (errorLength(8))
			return value;
		// Little-endian: the highest-addressed byte is shifted in first, so data[position] ends up
		// least significant.
		value = (value << 8) | (data[position + 7] & 0xff);
		value = (value << 8) | (data[position + 6] & 0xff);
		value = (value << 8) | (data[position + 5] & 0xff);
		value = (value << 8) | (data[position + 4] & 0xff);
		value = (value << 8) | (data[position + 3] & 0xff);
		value = (value << 8) | (data[position + 2] & 0xff);
		value = (value << 8) | (data[position + 1] & 0xff);
		value = (value << 8) | (data[position + 0] & 0xff);
		position += 8;
		debugOutput(value + "");
		return value;
	}

	/**
	 * 读取一个int
	 * 
	 * @return 读取到的int
	 */
	public int readInt()
	{
		int value = 0;
		if (errorLength(4))
			return value;
		// Example: bytes 0x10 0x27 0x00 0x00 yield 0x00002710, which is 10000.
		value = (value << 8) | (data[position + 3] & 0xff);
		value = (value << 8) | (data[position + 2] & 0xff);
		value = (value << 8) | (data[position + 1] & 0xff);
		value = (value << 8) | (data[position + 0] & 0xff);
		position += 4;
		debugOutput(value + "");
		return value;
	}

	/**
	 * 读取一个float
	 * 
	 * @return 读取到的float
	 */
	public float readFloat()
	{
		float value = 0;
		if (errorLength(4))
			return value;
		byte[] bytes = new byte[4];
		// Bytes are reversed into big-endian order because DataInputStream reads the most
		// significant byte first; a failure leaves the value at 0 but the cursor still advances.
		bytes[0] = data[position + 3];
		bytes[1] = data[position + 2];
		bytes[2] = data[position + 1];
		bytes[3] = data[position + 0];
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(
				bytes));
		try
		{
			value = stream.readFloat();
			stream.close();
		}
		catch (Exception e)
		{
		}
		position += 4;
		debugOutput(value + "");
		return value;
	}

	/**
	 * 读取一个double
	 * 
	 * @return 读取到的double
	 */
	public double readDouble()
	{
		double value = 0;
		if (errorLength(8))
			return value;
		byte[] bytes = new byte[8];
		// Same reversal as readFloat, over 8 bytes.
		bytes[0] = data[position + 7];
		bytes[1] = data[position + 6];
		bytes[2] = data[position + 5];
		bytes[3] = data[position + 4];
		bytes[4] = data[position + 3];
		bytes[5] = data[position + 2];
		bytes[6] = data[position + 1];
		bytes[7] = data[position + 0];
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(
				bytes));
		try
		{
			value = stream.readDouble();
			stream.close();
		}
		catch (Exception e)
		{
		}
		position += 8;
		debugOutput(value + "");
		return value;
	}

	/**
	 * 读取一个byte
	 * 
	 * @return 读取到的byte
	 */
	public byte readByte()
	{
		byte value = 0;
		if (errorLength(1))
			return value;
		value = data[position];
		position += 1;
		debugOutput(value + "");
		return value;
	}

	/**
	 * 读取一个字符
	 * 
	 * @return 读取到的字符
	 */
	public char readChar()
	{
		// The byte is sign-extended before the cast, so -1 becomes char 0xFFFF rather than 0xFF.
		return (char) readByte();
	}

	/**
	 * 读取一个Bool值
	 * 
	 * @return 读取到的Bool值
	 */
	public int readBool()
	{
		// Returns the raw signed byte rather than normalising it to 0 or 1.
		return readByte();
	}

	/**
	 * 读取一个Short值
	 * 
	 * @return 读取到的Short值
	 */

	public short readShort()
	{
		short value = 0;
		if (errorLength(2))
			return value;
		// Low byte first: for example 0xFF 0x7F gives 0x7FFF, which is 32767.
		value = (short) ((data[position] & 0xff) | ((data[position + 1] & 0xff) << 8));
		position += 2;
		debugOutput(value + "");
		return value;
	}

	/**
	 * 读取一个String
	 * 
	 * @return 读取到的String
	 */
	public String readString()
	{
		int len = readInt();
		// A length of zero or less, or one running past the buffer end, gives "" with only the
		// 4-byte prefix consumed.
		if (len > 0 && !errorLength(len))
			try
			{

				String value = new String(data, position, len, "utf8");
				// Conversion runs only when translation is on, AppConstants.debugEnabled is set
				// and the text does not start with http:, https: or ndaction:, so links pass
				// through unchanged.
				if (needTranslate && !isURL(value)) {
					if(AppConstants.debugEnabled) {
						StringBuffer stringBuffer = new StringBuffer(value);
						converter.convert(stringBuffer);
						value = stringBuffer.toString();
					}
				}
				position += len;
				debugOutput(value);
				return value;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				// The cursor still skips the string bytes so later fields stay aligned.
				position += len;
			}
		debugOutput("");
		return "";
	}

	private boolean isURL(String str) {
		return !TextUtils.isEmpty(str) && (str.toLowerCase().startsWith("http:") || str.toLowerCase().startsWith("https:") || str.toLowerCase().startsWith("ndaction:"));
	}

	private void debugOutput(String str)
	{
		if (str == null||str.equals(""))
			str = "Data NULL";
		if (debugMode)
		{
			// Indents four spaces per open record so nested reads print as a tree.
			for (int i = 0; i < recordInfoStack.size(); i++)
			{
				str = "    " + str;
			}
			str = "[" + str;
			System.out.println(str);
		}
	}

	private boolean errorLength(int length)
	{
		// Written as length > data.length - position so that a huge length cannot overflow a sum.
		if (length < 0 || position < 0 || length > data.length - position)
		{
			debugOutput(ERROR_DATA_LENGTH);
			return true;
		}
		return false;
	}
	
	public void setNeedTranslate(boolean needTranslate) {
		this.needTranslate = needTranslate;
	}
}
