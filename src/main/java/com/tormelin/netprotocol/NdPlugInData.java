/*
 * Parses plugin-center and font-list replies. After the base class reads the header and
 * pagination, read takes the paid-plugin URL prefix and then the list of PlugInData records. The
 * constructor makes sure dataList is never null, even when the header check fails. The page
 * getters return 1 when no pagination was read.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 插件中心与字体列表。
 */
public class NdPlugInData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	private ArrayList<PlugInData> dataList;
	/** 付费插件的网页地址前缀 */
	private String vipBaseUrl;

	public NdPlugInData(byte[] data) {
		super(data);
		// read runs inside the super constructor and is skipped for null data or a failed check,
		// so an empty list is put in place here. The field has no initializer, so a list set
		// during super is kept.
		if (dataList == null) {
			dataList = new ArrayList<PlugInData>();
		}
	}

	@Override
	protected void read(NetReader reader) {
		vipBaseUrl = reader.readString();
		dataList = ProtocolData.readList(reader, new ProtocolData.RecordReader<PlugInData>() {
			public PlugInData read(NetReader r) {
				return new PlugInData(r);
			}
		});
	}

	public ArrayList<PlugInData> getDataList() {
		return dataList;
	}

	public String getVipBaseUrl() {
		return vipBaseUrl;
	}

	public int getPageIndex() {
		return pagination != null ? pagination.pageIndex : 1;
	}

	public int getPageNum() {
		return pagination != null ? pagination.pageNum : 1;
	}

	public static class PlugInData implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String itemId;
		private int type;
		private String name;
		private String packageName;
		private String downloadUrl;
		private String posterUrl;
		private String size;
		private String remark;
		private int price;
		private String fileName;
		private boolean purchased;
		private boolean used;

		public PlugInData() {
		}

		PlugInData(NetReader reader) {
			id = reader.readString();
			itemId = reader.readString();
			type = reader.readInt();
			name = reader.readString();
			packageName = reader.readString();
			downloadUrl = reader.readString();
			posterUrl = reader.readString();
			size = reader.readString();
			remark = reader.readString();
			price = reader.readInt();
			fileName = reader.readString();
			// purchased is true only for the exact integer 1; any other value, including 2, reads
			// as false.
			purchased = reader.readInt() == 1;
		}

		public String getId() {
			return id;
		}

		public String getItemId() {
			return itemId;
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public String getPosterUrl() {
			return posterUrl;
		}

		public String getSize() {
			return size;
		}

		public String getRemark() {
			return remark;
		}

		public int getPrice() {
			return price;
		}

		public String getFileName() {
			return fileName;
		}

		public boolean isPurchased() {
			return purchased;
		}

		/**
		 * used is not part of the record; it is a client-side flag set only through setUsed.
		 */
		public boolean isUsed() {
			return used;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}
	}
}
