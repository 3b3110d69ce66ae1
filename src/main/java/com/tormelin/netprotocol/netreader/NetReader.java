package com.tormelin.netprotocol.netreader;

import android.text.TextUtils;

import com.tormelin.AppConstants;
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

	private byte[] data;

	private int position;

	private int _result;

	private int rmId;

	private int actionId = 0 ;
	
	private boolean needTranslate =true;
	
	private static TextConverter converter = new TextConverter();
	
	private boolean debugMode;

	private String SID;

	private String errorMsg;

	private Stack<RecordInfo> recordInfoStack = new Stack<NetReader.RecordInfo>();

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
		return _result;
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
	 * 察看返回的STime值
	 * 
	 * @return STime值
	 */
	public String getStrStime()
	{
		return this.SID;
	}
	public boolean check(){
		boolean bRet = false;
		if (data == null)
		{
			debugOutput(ERROR_DATA_EMPTY);
			return bRet;
		}
		int len = readInt();
		if (len != data.length)
		{
			errorMsg = ERROR_LENGTH;
			debugOutput(errorMsg);
			return bRet;
		}
		_result = readInt();
		rmId = readInt();
		errorMsg = readString();
		actionId = readInt();
		SID = readString();
		if (_result == 10000)
		{
			bRet = true;
			if (SID != null && SID.length() > 0)
			{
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
		return bRet;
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
    	int length = readInt();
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
		long _return = 0;
		if (errorLength(8))
			return _return;
		_return = (_return << 8) | (data[position + 7] & 0xff);
		_return = (_return << 8) | (data[position + 6] & 0xff);
		_return = (_return << 8) | (data[position + 5] & 0xff);
		_return = (_return << 8) | (data[position + 4] & 0xff);
		_return = (_return << 8) | (data[position + 3] & 0xff);
		_return = (_return << 8) | (data[position + 2] & 0xff);
		_return = (_return << 8) | (data[position + 1] & 0xff);
		_return = (_return << 8) | (data[position + 0] & 0xff);
		position += 8;
		debugOutput(_return + "");
		return _return;
	}

	/**
	 * 读取一个int
	 * 
	 * @return 读取到的int
	 */
	public int readInt()
	{
		int _return = 0;
		if (errorLength(4))
			return _return;
		_return = (_return << 8) | (data[position + 3] & 0xff);
		_return = (_return << 8) | (data[position + 2] & 0xff);
		_return = (_return << 8) | (data[position + 1] & 0xff);
		_return = (_return << 8) | (data[position + 0] & 0xff);
		position += 4;
		debugOutput(_return + "");
		return _return;
	}

	/**
	 * 读取一个float
	 * 
	 * @return 读取到的float
	 */
	public float readFloat()
	{
		float _return = 0;
		if (errorLength(4))
			return _return;
		byte[] _byte = new byte[4];
		_byte[0] = data[position + 3];
		_byte[1] = data[position + 2];
		_byte[2] = data[position + 1];
		_byte[3] = data[position + 0];
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(
				_byte));
		try
		{
			_return = stream.readFloat();
			stream.close();
		}
		catch (Exception e)
		{
		}
		position += 4;
		debugOutput(_return + "");
		return _return;
	}

	/**
	 * 读取一个double
	 * 
	 * @return 读取到的double
	 */
	public double readDouble()
	{
		double _return = 0;
		if (errorLength(8))
			return _return;
		byte[] _byte = new byte[8];
		_byte[0] = data[position + 7];
		_byte[1] = data[position + 6];
		_byte[2] = data[position + 5];
		_byte[3] = data[position + 4];
		_byte[4] = data[position + 3];
		_byte[5] = data[position + 2];
		_byte[6] = data[position + 1];
		_byte[7] = data[position + 0];
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(
				_byte));
		try
		{
			_return = stream.readDouble();
			stream.close();
		}
		catch (Exception e)
		{
		}
		position += 8;
		debugOutput(_return + "");
		return _return;
	}

	/**
	 * 读取一个byte
	 * 
	 * @return 读取到的byte
	 */
	public byte readByte()
	{
		byte _return = 0;
		if (errorLength(1))
			return _return;
		_return = data[position];
		position += 1;
		debugOutput(_return + "");
		return _return;
	}

	/**
	 * 读取一个字符
	 * 
	 * @return 读取到的字符
	 */
	public char readChar()
	{
		return (char) readByte();
	}

	/**
	 * 读取一个Bool值
	 * 
	 * @return 读取到的Bool值
	 */
	public int readBool()
	{
		return readByte();
	}

	/**
	 * 读取一个Short值
	 * 
	 * @return 读取到的Short值
	 */

	public short readShort()
	{
		short _return = 0;
		if (errorLength(2))
			return _return;
		_return = (short) ((data[position] & 0xff) | ((data[position + 1] & 0xff) << 8));
		position += 2;
		debugOutput(_return + "");
		return _return;
	}

	/**
	 * 读取一个String
	 * 
	 * @return 读取到的String
	 */
	public String readString()
	{
		int len = readInt();
		if (len > 0 && !errorLength(len))
			try
			{

				String _return = new String(data, position, len, "utf8");
				if (needTranslate && !isURL(_return)) {
					if(AppConstants.debugEnabled) {
						StringBuffer stringBuffer = new StringBuffer(_return);
						converter.convert(stringBuffer);
						_return = stringBuffer.toString();
					}
				}
				position += len;
				debugOutput(_return);
				return _return;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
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
