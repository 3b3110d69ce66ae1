/*
 * Decodes the server's binary replies into nested data objects. parse picks a constructor by
 * reflection. The response classes here extend BaseResponse, whose constructor reads the header
 * and, only when check() passes, calls the subclass read hook, which takes fields in wire order.
 * Lists go through readList, and form items go through readItem, which dispatches on a leading int
 * type to a PortalItem subclass. Most classes are inner, so they need an enclosing ProtocolData,
 * which the lazily created singleton from getInstance supplies.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务端二进制协议的数据类。每个应答先由 NetReader.check() 读出包头（总长、结果、RMID、错误消息、
 * ActionID、SID），再按各类的 read 方法依次读出字段。列表为 int 个数加若干记录（recordBegin/recordEnd），
 * 记录内的字段读完后跳到记录末尾，所以旧客户端可以忽略新增字段。
 * 表单里的条目记录以 int 条目类型开头（见 PortalItem_BaseStyle.TYPE_*）。
 * 字段顺序与 stubs 下的 ProtocolWriter 一致。
 */
public class ProtocolData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared outer instance for every inner class built by parse. ProtocolData has no instance
	 * fields, so one object serves all replies.
	 */
	private static ProtocolData instance;

	/**
	 * synchronized so that two threads calling this for the first time at once still get the same
	 * object.
	 */
	public static synchronized ProtocolData getInstance() {
		if (instance == null) {
			instance = new ProtocolData();
		}
		return instance;
	}

	/**
	 * 创建指定应答类并从 data 解析。ProtocolData 的内部类用 getInstance() 作外部实例。
	 */
	public static <T> T parse(Class<T> clazz, byte[] data) throws Exception {
		// A non-static inner class has a hidden first constructor parameter for the enclosing
		// instance, so the lookup asks for (ProtocolData, byte[]). Example:
		// parse(Response_8001.class, bytes) takes this branch. parse(NdPlugInData.class, bytes) is
		// top-level and uses the byte[] constructor. Exceptions thrown inside a constructor come
		// out wrapped in InvocationTargetException.
		if (clazz.getEnclosingClass() == ProtocolData.class
				&& !java.lang.reflect.Modifier.isStatic(clazz.getModifiers())) {
			return clazz.getDeclaredConstructor(ProtocolData.class, byte[].class).newInstance(getInstance(), data);
		}
		// Top-level and static nested classes must declare a constructor that takes only byte[];
		// without one, getDeclaredConstructor throws NoSuchMethodException.
		return clazz.getDeclaredConstructor(byte[].class).newInstance(data);
	}

	/** 记录读取器：读 int 个数加对应条数的记录 */
	interface RecordReader<E> {
		E read(NetReader reader);
	}

	/**
	 * Reads a count, then that many records. A null from recordReader drops the item, but
	 * recordEnd still runs, so the reader stays aligned for the next record. With a count of 0 or
	 * less the loop does not run, and an empty list, never null, is returned.
	 */
	static <E> ArrayList<E> readList(NetReader reader, RecordReader<E> recordReader) {
		int count = reader.readInt();
		ArrayList<E> list = new ArrayList<E>();
		for (int i = 0; i < count; i++) {
			reader.recordBegin();
			E e = recordReader.read(reader);
			if (e != null) {
				list.add(e);
			}
			reader.recordEnd();
		}
		return list;
	}

	/**
	 * Unlike readList, the longs are packed without record brackets, so no recordBegin or
	 * recordEnd is called. A count of 3 consumes exactly three readInt64 values.
	 */
	static ArrayList<Long> readLongList(NetReader reader) {
		int count = reader.readInt();
		ArrayList<Long> list = new ArrayList<Long>();
		for (int i = 0; i < count; i++) {
			list.add(reader.readInt64());
		}
		return list;
	}

	/**
	 * Reads a counted list of form items, each wrapped in a record and built by readItem.
	 */
	ArrayList<PortalItem_BaseStyle> readItems(NetReader reader) {
		return readList(reader, new RecordReader<PortalItem_BaseStyle>() {
			public PortalItem_BaseStyle read(NetReader r) {
				return readItem(r);
			}
		});
	}

	PortalItem_BaseStyle readItem(NetReader reader) {
		// The type int is the first field inside the item's record. Example: type 901 builds a
		// PortalItem_Style9_Child. An unknown type such as 3 returns null, readList drops it, and
		// recordEnd moves past its body.
		int type = reader.readInt();
		PortalItem_BaseStyle item;
		switch (type) {
		case PortalItem_BaseStyle.TYPE_2: item = new PortalItem_Style2(); break;
		case PortalItem_BaseStyle.TYPE_4: item = new PortalItem_Style4(); break;
		case PortalItem_BaseStyle.TYPE_5: item = new PortalItem_Style5(); break;
		case PortalItem_BaseStyle.TYPE_7: item = new PortalItem_Style7(); break;
		case PortalItem_BaseStyle.TYPE_8: item = new PortalItem_Style8(); break;
		case PortalItem_BaseStyle.TYPE_9: item = new PortalItem_Style9(); break;
		case PortalItem_BaseStyle.TYPE_9_CHILD: item = new PortalItem_Style9_Child(); break;
		case PortalItem_BaseStyle.TYPE_10: item = new PortalItem_Style10(); break;
		case PortalItem_BaseStyle.TYPE_12: item = new PortalItem_Style12(); break;
		case PortalItem_BaseStyle.TYPE_12_CHILD: item = new PortalItem_Style12_Child(); break;
		case PortalItem_BaseStyle.TYPE_13: item = new PortalItem_Style13(); break;
		case PortalItem_BaseStyle.TYPE_14: item = new PortalItem_Style14(); break;
		case PortalItem_BaseStyle.TYPE_16: item = new PortalItem_Style16(); break;
		case PortalItem_BaseStyle.TYPE_16_CHILD: item = new PortalItem_Style16_Child(); break;
		case PortalItem_BaseStyle.TYPE_17: item = new PortalItem_Style17(); break;
		case PortalItem_BaseStyle.TYPE_19: item = new PortalItem_Style19(); break;
		default: return null;
		}
		// The body is read only after the instance exists, so each subclass's read consumes just
		// its own fields, never the type.
		item.read(reader);
		return item;
	}

	// ------------------------------------------------------------------ 应答

	public class BaseResponse implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 10000 为成功 */
		public int resultState;
		public String errMsg;
		public int actionId;

		public BaseResponse() {
		}

		/**
		 * A null body gives resultState -1 and skips parsing, so callers test resultState instead
		 * of catching exceptions.
		 */
		public BaseResponse(byte[] data) {
			if (data == null) {
				resultState = -1;
				return;
			}
			NetReader reader = new NetReader(data);
			// Result, message and action id are copied even when check fails, so an error reply
			// still carries its code and text. The body is read only on success.
			boolean ok = reader.check();
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
			actionId = reader.getActionId();
			if (ok) {
				read(reader);
			}
		}

		/** 读包头之后的正文 */
		protected void read(NetReader reader) {
		}
	}

	public class ClientFrameTab implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String href;

		public ClientFrameTab() {
		}

		ClientFrameTab(NetReader reader) {
			title = reader.readString();
			href = reader.readString();
		}
	}

	public class ClientFrame implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public ArrayList<ClientFrameTab> frameTabList;

		public ClientFrame() {
		}

		ClientFrame(NetReader reader) {
			title = reader.readString();
			// Tabs are a nested counted list, each record read by ClientFrameTab.
			frameTabList = readList(reader, new RecordReader<ClientFrameTab>() {
				public ClientFrameTab read(NetReader r) {
					return new ClientFrameTab(r);
				}
			});
		}
	}

	/** 10011 客户端配置 */
	public class Response_10011 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public int clientFrameType;
		public ArrayList<ClientFrame> clientFrame;
		public String fetchUrl;
		public int addToShelfNum;
		public String searchUrl;
		public String pandaMulityWMLAutoUrl;
		public String pandaMulityWMLAutoActionUrl;
		public boolean isAutoPandaMulityWML;
		public String pandaInitAdvUrl;
		public String pandaAndroidPushUrl;
		public ArrayList<MulityWMLInfo> mulityWMLInfoList;

		public Response_10011() {
		}

		public Response_10011(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// The order is fixed by the wire format: frame type, frame list, then URL and count
			// fields, the flag, and finally the trailing info list.
			clientFrameType = reader.readInt();
			clientFrame = readList(reader, new RecordReader<ClientFrame>() {
				public ClientFrame read(NetReader r) {
					return new ClientFrame(r);
				}
			});
			fetchUrl = reader.readString();
			addToShelfNum = reader.readInt();
			searchUrl = reader.readString();
			pandaMulityWMLAutoUrl = reader.readString();
			pandaMulityWMLAutoActionUrl = reader.readString();
			// The flag is true only when the int is exactly 1.
			isAutoPandaMulityWML = reader.readInt() == 1;
			pandaInitAdvUrl = reader.readString();
			pandaAndroidPushUrl = reader.readString();
			mulityWMLInfoList = readList(reader, new RecordReader<MulityWMLInfo>() {
				public MulityWMLInfo read(NetReader r) {
					return new MulityWMLInfo(r);
				}
			});
		}
	}

	public class MulityWMLInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String href;

		public MulityWMLInfo() {
		}

		MulityWMLInfo(NetReader reader) {
			title = reader.readString();
			href = reader.readString();
		}
	}

	/** 8001 样式页 */
	public class Response_8001 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String title;
		public int headButton;
		public String buttonAction;
		public String focusFormName;
		/** 附带的原始数据（评论页为一个 9002 应答） */
		public byte[] data;
		public ArrayList<PortalForm> formList;
		public BaseNdData.Pagination pageInfo;

		public Response_8001() {
		}

		public Response_8001(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			title = reader.readString();
			headButton = reader.readInt();
			buttonAction = reader.readString();
			focusFormName = reader.readString();
			// The embedded payload is a length-prefixed byte run read one byte at a time. Example:
			// len 3 consumes the next three bytes into a three-element array. A length of 0 or
			// less leaves data null.
			int len = reader.readInt();
			if (len > 0) {
				data = new byte[len];
				for (int i = 0; i < len; i++) {
					data[i] = reader.readByte();
				}
			}
			formList = readForms(reader);
			// The page info follows the forms directly with no record bracket and reads
			// Pagination's four ints in order.
			pageInfo = new BaseNdData.Pagination(reader);
		}
	}

	/**
	 * Shared by the 8001 and 7001 replies. Each form sits in its own record and reads its fixed
	 * fields, then its item list.
	 */
	ArrayList<PortalForm> readForms(NetReader reader) {
		return readList(reader, new RecordReader<PortalForm>() {
			public PortalForm read(NetReader r) {
				PortalForm form = new PortalForm();
				form.read(r);
				return form;
			}
		});
	}

	public class Control implements Serializable {
		private static final long serialVersionUID = 1L;
		public String caption;
		public String href;

		public Control() {
		}

		Control(NetReader reader) {
			caption = reader.readString();
			href = reader.readString();
		}
	}

	/** 9002 评论页附带的控件（评论链接、点赞链接） */
	public class Response_9002 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public ArrayList<Control> controls;

		public Response_9002() {
		}

		public Response_9002(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// The body is only a counted list of caption/link controls.
			controls = readList(reader, new RecordReader<Control>() {
				public Control read(NetReader r) {
					return new Control(r);
				}
			});
		}
	}

	/** 7001 用户操作 */
	public class Response_7001 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String message;
		public int actionNewStatus;
		public String actionNewCountString;
		public ArrayList<PortalForm> formList;

		public Response_7001() {
		}

		public Response_7001(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// Message, new status and count string come before the forms, which reuse readForms
			// and parse exactly like 8001 forms.
			message = reader.readString();
			actionNewStatus = reader.readInt();
			actionNewCountString = reader.readString();
			formList = readForms(reader);
		}
	}

	public class BookIdPair implements Serializable {
		private static final long serialVersionUID = 1L;
		public String changduBookId;
		public String androidBookId;

		public BookIdPair() {
		}

		BookIdPair(NetReader reader) {
			changduBookId = reader.readString();
			androidBookId = reader.readString();
		}
	}

	/** 6009 书架同步：服务端书号与客户端书号的对应 */
	public class Response_6009 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public ArrayList<BookIdPair> books;

		public Response_6009() {
		}

		public Response_6009(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// Each pair holds a server book id and then a client book id, read in that order.
			books = readList(reader, new RecordReader<BookIdPair>() {
				public BookIdPair read(NetReader r) {
					return new BookIdPair(r);
				}
			});
		}
	}

	/** 书架收藏（上传书架用） */
	public class Favorite implements Serializable {
		/**
		 * Favorite has no reader constructor or read method, so it is filled in by code, never
		 * decoded from a reply.
		 */
		private static final long serialVersionUID = 1L;
		public String bookID;
		public String bookName;
		public String chapterID;
	}

	/** 用户信息 */
	public class GetUserInfoResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String userId;
		public String userName;
		public String nickName;
		public String avatarUrl;
		public int sex;
		public int money;
		public int giftMoney;
		public int vipLevel;
		public String vipInfo;
		public int ticket;

		public GetUserInfoResponse() {
		}

		public GetUserInfoResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// Four strings, four ints, one string, one int: this interleaving must match the
			// server exactly, or every later field shifts.
			userId = reader.readString();
			userName = reader.readString();
			nickName = reader.readString();
			avatarUrl = reader.readString();
			sex = reader.readInt();
			money = reader.readInt();
			giftMoney = reader.readInt();
			vipLevel = reader.readInt();
			vipInfo = reader.readString();
			ticket = reader.readInt();
		}
	}

	public class TopicQuickItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String href;
		public String img;

		public TopicQuickItem() {
		}

		TopicQuickItem(NetReader reader) {
			title = reader.readString();
			href = reader.readString();
			img = reader.readString();
		}
	}

	public class PandaAdvInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String img;
		public String href;
		public String title;

		public PandaAdvInfo() {
		}

		/**
		 * Read order is image, link, title. PandaAdvView treats img as a local file path and falls
		 * back to title, then href, for text.
		 */
		PandaAdvInfo(NetReader reader) {
			img = reader.readString();
			href = reader.readString();
			title = reader.readString();
		}
	}

	/** 首页快捷专题与广告 */
	public class TopicQuickResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public ArrayList<TopicQuickItem> topics;
		public ArrayList<PandaAdvInfo> advs;

		public TopicQuickResponse() {
		}

		public TopicQuickResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// The topics list comes first, then the ads list, each counted and record-bracketed
			// separately.
			topics = readList(reader, new RecordReader<TopicQuickItem>() {
				public TopicQuickItem read(NetReader r) {
					return new TopicQuickItem(r);
				}
			});
			advs = readList(reader, new RecordReader<PandaAdvInfo>() {
				public PandaAdvInfo read(NetReader r) {
					return new PandaAdvInfo(r);
				}
			});
		}
	}

	/** 13008 数量 */
	public class Response_13008 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public int totalCount;

		public Response_13008() {
		}

		public Response_13008(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// The body is a single int.
			totalCount = reader.readInt();
		}
	}

	/** 40006 打赏结果 */
	public class Response_40006 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String msg;

		public Response_40006() {
		}

		public Response_40006(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			msg = reader.readString();
		}
	}

	public class RewardInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 打赏的书币数 */
		public int reward;
		/** 附送的月票数 */
		public int ticket;

		public RewardInfo() {
		}

		/**
		 * Coins first, then tickets, both plain ints.
		 */
		RewardInfo(NetReader reader) {
			reward = reader.readInt();
			ticket = reader.readInt();
		}
	}

	/** 40010 打赏信息 */
	public class Response_40010 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String bookName;
		public String nickName;
		public String uImg;
		public int coin;
		public ArrayList<RewardInfo> rewards;

		public Response_40010() {
		}

		public Response_40010(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// Three strings and the coin int come before the counted list of reward options.
			bookName = reader.readString();
			nickName = reader.readString();
			uImg = reader.readString();
			coin = reader.readInt();
			rewards = readList(reader, new RecordReader<RewardInfo>() {
				public RewardInfo read(NetReader r) {
					return new RewardInfo(r);
				}
			});
		}
	}

	/** 40013 投票结果 */
	public class Response_40013 extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String msg;

		public Response_40013() {
		}

		public Response_40013(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			msg = reader.readString();
		}
	}

	/** 20002 购买 */
	public class BuyResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public int type;
		public String downloadUrl;

		public BuyResponse() {
		}

		public BuyResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// The type int precedes the download URL.
			type = reader.readInt();
			downloadUrl = reader.readString();
		}
	}

	public class MultiBuyItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String itemId;
		public String downloadUrl;

		public MultiBuyItem() {
		}

		MultiBuyItem(NetReader reader) {
			itemId = reader.readString();
			downloadUrl = reader.readString();
		}
	}

	/** 20003 批量购买 */
	public class MultiBuyResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public int downloadCount;
		public ArrayList<MultiBuyItem> items;

		public MultiBuyResponse() {
		}

		public MultiBuyResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// downloadCount is a separate int sent before the list, so it is not derived from
			// items.size().
			downloadCount = reader.readInt();
			items = readList(reader, new RecordReader<MultiBuyItem>() {
				public MultiBuyItem read(NetReader r) {
					return new MultiBuyItem(r);
				}
			});
		}
	}

	public class MultiBuyCheckItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String message;
		public String href;

		public MultiBuyCheckItem() {
		}

		MultiBuyCheckItem(NetReader reader) {
			message = reader.readString();
			href = reader.readString();
		}
	}

	/** 20004 批量购买确认 */
	public class MultiBuyCheckResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public MultiBuyCheckItem item;

		public MultiBuyCheckResponse() {
		}

		public MultiBuyCheckResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			// The item comes as a list of at most one. A count above 0 means a record follows,
			// read inside its own brackets; a count of 0 or less leaves item null.
			if (reader.readInt() > 0) {
				reader.recordBegin();
				item = new MultiBuyCheckItem(reader);
				reader.recordEnd();
			}
		}
	}

	/** 20005 已购章节 */
	public class GetBuyChaptersInfoResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public ArrayList<Long> items;

		public GetBuyChaptersInfoResponse() {
		}

		public GetBuyChaptersInfoResponse(byte[] data) {
			super(data);
			// read runs inside super(data) and is skipped for null data or a failed check, so this
			// keeps items non-null. A list set during super survives because the field has no
			// initializer.
			if (items == null) {
				items = new ArrayList<Long>();
			}
		}

		@Override
		protected void read(NetReader reader) {
			items = readLongList(reader);
		}
	}

	public class FontInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fontId;
		public String fontName;
		public String fontImg;
		public String downloadUrl;
		public int price;
		public boolean hasBuy;

		public FontInfo() {
		}

		FontInfo(NetReader reader) {
			fontId = reader.readString();
			fontName = reader.readString();
			fontImg = reader.readString();
			downloadUrl = reader.readString();
			price = reader.readInt();
			// hasBuy treats any non-zero int as bought, unlike the exact-1 tests elsewhere in this
			// file.
			hasBuy = reader.readInt() != 0;
		}
	}

	/** 20008 字体列表 */
	public class GetFontInfoResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public ArrayList<FontInfo> fonts;

		public GetFontInfoResponse() {
		}

		public GetFontInfoResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			fonts = readList(reader, new RecordReader<FontInfo>() {
				public FontInfo read(NetReader r) {
					return new FontInfo(r);
				}
			});
		}
	}

	/** 20007 购买字体 */
	public class BuyFontResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public String downloadUrl;

		public BuyFontResponse() {
		}

		public BuyFontResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			downloadUrl = reader.readString();
		}
	}

	public class GuessBookInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String bookId;
		public String bookName;
		public String authorName;
		public String imgUrl;
		public String introduce;
		public String readOnlineHref;
		public String restypecaption;

		public GuessBookInfo() {
		}

		/**
		 * Seven strings, read in this order.
		 */
		GuessBookInfo(NetReader reader) {
			bookId = reader.readString();
			bookName = reader.readString();
			authorName = reader.readString();
			imgUrl = reader.readString();
			introduce = reader.readString();
			readOnlineHref = reader.readString();
			restypecaption = reader.readString();
		}
	}

	/** 猜你喜欢 */
	public class GuessYouLikeResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;
		public ArrayList<GuessBookInfo> books;

		public GuessYouLikeResponse() {
		}

		public GuessYouLikeResponse(byte[] data) {
			super(data);
		}

		@Override
		protected void read(NetReader reader) {
			books = readList(reader, new RecordReader<GuessBookInfo>() {
				public GuessBookInfo read(NetReader r) {
					return new GuessBookInfo(r);
				}
			});
		}
	}

	// ------------------------------------------------------------------ 表单

	public class PortalForm implements Serializable {
		private static final long serialVersionUID = 1L;
		/** NdDataConst.FormStyle 的值 */
		public int style;
		public String formName;
		public String caption;
		public String subCaption;
		public int groupIndex;
		public int rowCol;
		public int recordCount;
		public String tabButtonAction;
		public String tabButtonCaption;
		public String listButtonAction;
		public ArrayList<PortalItem_BaseStyle> dataItemList;

		public PortalForm() {
		}

		/**
		 * Fixed fields come first and the item list last. style holds an NdDataConst.FormStyle
		 * value, decoded with toFormStyle.
		 */
		void read(NetReader reader) {
			style = reader.readInt();
			formName = reader.readString();
			caption = reader.readString();
			subCaption = reader.readString();
			groupIndex = reader.readInt();
			rowCol = reader.readInt();
			recordCount = reader.readInt();
			tabButtonAction = reader.readString();
			tabButtonCaption = reader.readString();
			listButtonAction = reader.readString();
			dataItemList = readItems(reader);
		}
	}

	public abstract class PortalItem_BaseStyle implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Codes sent as the first int of each item record. A child type is its parent's number
		 * times 100 plus 1, so 9 gives 901, 12 gives 1201 and 16 gives 1601.
		 */
		public static final int TYPE_2 = 2;
		public static final int TYPE_4 = 4;
		public static final int TYPE_5 = 5;
		public static final int TYPE_7 = 7;
		public static final int TYPE_8 = 8;
		public static final int TYPE_9 = 9;
		public static final int TYPE_9_CHILD = 901;
		public static final int TYPE_10 = 10;
		public static final int TYPE_12 = 12;
		public static final int TYPE_12_CHILD = 1201;
		public static final int TYPE_13 = 13;
		public static final int TYPE_14 = 14;
		public static final int TYPE_16 = 16;
		public static final int TYPE_16_CHILD = 1601;
		public static final int TYPE_17 = 17;
		public static final int TYPE_19 = 19;

		/**
		 * Subclasses read only their own fields, since readItem has already consumed the leading
		 * type int.
		 */
		abstract void read(NetReader reader);
	}

	public class PortalItem_Style2 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String img;
		public String maskImg;
		public String title;
		public String href;

		/**
		 * Four strings: image, mask image, title, link.
		 */
		void read(NetReader reader) {
			img = reader.readString();
			maskImg = reader.readString();
			title = reader.readString();
			href = reader.readString();
		}
	}

	public class PortalItem_Style4 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public int showType;
		public String title;
		public String href;

		void read(NetReader reader) {
			showType = reader.readInt();
			title = reader.readString();
			href = reader.readString();
		}
	}

	public class PortalItem_Style5 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String introduce;

		void read(NetReader reader) {
			introduce = reader.readString();
		}
	}

	public class PortalItem_Style7 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String caption;
		public String href;
		public String img;
		public String clickCommand;
		public int mockType;

		void read(NetReader reader) {
			caption = reader.readString();
			href = reader.readString();
			img = reader.readString();
			clickCommand = reader.readString();
			// mockType holds an NdDataConst.MockType value.
			mockType = reader.readInt();
		}
	}

	public class PortalItem_Style8 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String title;
		public String img;
		public String resID;

		void read(NetReader reader) {
			title = reader.readString();
			img = reader.readString();
			resID = reader.readString();
		}
	}

	public class PortalItem_Style9 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String commentID;
		public String commentTitle;
		public String content;
		public String userName;
		public String userNameHref;
		public String img;
		public int imgType;
		public String levelImgUrl;
		public String upCount;
		public int hasUpVote;
		public int isUp;
		public int isClub;
		public int isCommentDetail;
		public String replyHref;
		public String bookHref;
		public String href;
		public String msgCount;
		public String rewardCoin;
		public int score;
		public String subTitle;
		public String rightInfo;
		public String statInfo;
		public int maxRows;
		public String supportList;
		public ArrayList<PortalItem_Style9_Child> childList;
		public ArrayList<PortalItem_Style7> controlList;

		/**
		 * Reads 24 scalar fields, then two nested item lists. imgType holds an NdDataConst.ImgType
		 * value.
		 */
		void read(NetReader reader) {
			commentID = reader.readString();
			commentTitle = reader.readString();
			content = reader.readString();
			userName = reader.readString();
			userNameHref = reader.readString();
			img = reader.readString();
			imgType = reader.readInt();
			levelImgUrl = reader.readString();
			upCount = reader.readString();
			hasUpVote = reader.readInt();
			isUp = reader.readInt();
			isClub = reader.readInt();
			isCommentDetail = reader.readInt();
			replyHref = reader.readString();
			bookHref = reader.readString();
			href = reader.readString();
			msgCount = reader.readString();
			rewardCoin = reader.readString();
			score = reader.readInt();
			subTitle = reader.readString();
			rightInfo = reader.readString();
			statInfo = reader.readString();
			maxRows = reader.readInt();
			supportList = reader.readString();
			childList = new ArrayList<PortalItem_Style9_Child>();
			// Both nested lists go through readItems, so they may hold any item type. Only entries
			// of the expected class are kept, and the rest are still read, which keeps the reader
			// aligned. Children come first, then controls.
			for (PortalItem_BaseStyle item : readItems(reader)) {
				if (item instanceof PortalItem_Style9_Child) {
					childList.add((PortalItem_Style9_Child) item);
				}
			}
			controlList = new ArrayList<PortalItem_Style7>();
			for (PortalItem_BaseStyle item : readItems(reader)) {
				if (item instanceof PortalItem_Style7) {
					controlList.add((PortalItem_Style7) item);
				}
			}
		}
	}

	public class PortalItem_Style9_Child extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String commentID;
		public String userName;
		public String content;
		public String replyHref;

		void read(NetReader reader) {
			commentID = reader.readString();
			userName = reader.readString();
			content = reader.readString();
			replyHref = reader.readString();
		}
	}

	public class PortalItem_Style10 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public int heroAreaType;

		void read(NetReader reader) {
			// heroAreaType holds an NdDataConst.HeroAreaType value.
			heroAreaType = reader.readInt();
		}
	}

	public class PortalItem_Style12 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String userRewardMessageInfo;
		public String userRewardButtonCaption;
		public String userRewardActionUrl;
		public String giftDetailHref;
		public ArrayList<PortalItem_Style12_Child> rewardItemList;

		void read(NetReader reader) {
			userRewardMessageInfo = reader.readString();
			userRewardButtonCaption = reader.readString();
			userRewardActionUrl = reader.readString();
			giftDetailHref = reader.readString();
			rewardItemList = new ArrayList<PortalItem_Style12_Child>();
			// The nested list is filtered to Style12_Child entries; other types are read and
			// dropped.
			for (PortalItem_BaseStyle item : readItems(reader)) {
				if (item instanceof PortalItem_Style12_Child) {
					rewardItemList.add((PortalItem_Style12_Child) item);
				}
			}
		}
	}

	public class PortalItem_Style12_Child extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String caption;
		public String getCoinCount;
		public int rewardImgType;

		void read(NetReader reader) {
			caption = reader.readString();
			getCoinCount = reader.readString();
			// rewardImgType holds an NdDataConst.RewardImgType value.
			rewardImgType = reader.readInt();
		}
	}

	public class PortalItem_Style13 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String left;
		public String leftIcon;
		public String rightHref;
		public int animateType;
		public int animateTimer;
		public int animateOneScreenTimer;
		public ArrayList<PortalItem_BaseStyle> dataItemList;

		void read(NetReader reader) {
			left = reader.readString();
			leftIcon = reader.readString();
			rightHref = reader.readString();
			// animateType holds an NdDataConst.AnimateType value; the two timers are plain ints.
			animateType = reader.readInt();
			animateTimer = reader.readInt();
			animateOneScreenTimer = reader.readInt();
			// Unlike Style9, Style12 and Style16, the nested items are kept unfiltered, so they
			// can be any type readItem knows.
			dataItemList = readItems(reader);
		}
	}

	public class PortalItem_Style14 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String href;
		public int minLength;
		public int maxLength;

		void read(NetReader reader) {
			// The link comes first, then the minimum and maximum lengths as ints.
			href = reader.readString();
			minLength = reader.readInt();
			maxLength = reader.readInt();
		}
	}

	public class PortalItem_Style16 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public int recordCount;
		public ArrayList<PortalItem_Style16_Child> childList;

		void read(NetReader reader) {
			// recordCount is sent separately before the nested list and is not compared with
			// childList's size.
			recordCount = reader.readInt();
			childList = new ArrayList<PortalItem_Style16_Child>();
			for (PortalItem_BaseStyle item : readItems(reader)) {
				if (item instanceof PortalItem_Style16_Child) {
					childList.add((PortalItem_Style16_Child) item);
				}
			}
		}
	}

	public class PortalItem_Style16_Child extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String title;

		void read(NetReader reader) {
			title = reader.readString();
		}
	}

	public class PortalItem_Style17 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public String title;
		public String subTitle;
		public String extendTitle;
		public String content;
		public String chapterID;
		public int hasUpVote;

		/**
		 * Five strings, then hasUpVote as a plain int.
		 */
		void read(NetReader reader) {
			title = reader.readString();
			subTitle = reader.readString();
			extendTitle = reader.readString();
			content = reader.readString();
			chapterID = reader.readString();
			hasUpVote = reader.readInt();
		}
	}

	public class Style19Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public String caption;
		public String actionUrl;
		public int newCount;

		public Style19Item() {
		}

		Style19Item(NetReader reader) {
			caption = reader.readString();
			actionUrl = reader.readString();
			newCount = reader.readInt();
		}
	}

	public class PortalItem_Style19 extends PortalItem_BaseStyle {
		private static final long serialVersionUID = 1L;
		public ArrayList<Style19Item> items;

		void read(NetReader reader) {
			// Style19Item entries are plain records read through readList, not item records, so
			// they carry no leading type int.
			items = readList(reader, new RecordReader<Style19Item>() {
				public Style19Item read(NetReader r) {
					return new Style19Item(r);
				}
			});
		}
	}
}
