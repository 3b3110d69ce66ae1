/*
 * Base for payment entities: stores the fields the payment flow sets and reads, and parcels them
 * as one block that subclasses append after their own fields. Several methods are thin aliases:
 * setPayMode calls setStatus, getOrderState calls getItemStatus, and setPrice(int) and
 * setPriceText call setPrice(String), so a subclass overriding those targets changes the aliases
 * too. Others write fields directly, such as setPayType to paymentType, setFilePath to savePath
 * and setDownloadType to resourceType. getResourceId takes, in order, the stored resource id, the
 * item id or a segment of the item description.
 */
package com.tormelin.payment;

import android.os.Parcel;
import android.text.TextUtils;

import com.tormelin.util.ClickGuard;

public abstract class SuperPaymentEntity implements PaymentEntity {

	// What the payment flow sets and reads. writeFlowToParcel and readFlowFromParcel carry them.
	private int status;
	private int bookType;
	private String bookId;
	private String chapterId;
	private int chapterIndex;
	private String xjbUseFirst;
	private String price;
	private String errMsgTemp;
	private String errMsg;
	private String tip;
	private int paymentType;
	private String savePath;
	private String relativePath;
	private int sourceType;
	private int resourceType;
	private String id;
	private String title;
	private int code;
	private String message;
	private String resourceId;
	private String url;
	private String downloadKey;
	private String downloadId;
	/**
	 * Left out of writeFlowToParcel and readFlowFromParcel.
	 */
	private String itemId;

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setPayMode(int mode) {
		// Goes through setStatus, so a subclass override of setStatus also receives pay modes.
		setStatus(mode);
	}

	@Override
	public int getOrderState() {
		// The base class keeps no field for order state; the value comes from getItemStatus.
		return getItemStatus();
	}

	@Override
	public int getBookType() {
		return bookType;
	}

	@Override
	public String getBookId() {
		return bookId;
	}

	@Override
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	@Override
	public String getChapterId() {
		return chapterId;
	}

	@Override
	public int getChapterIndex() {
		return chapterIndex;
	}

	@Override
	public String getXjbUseFirst() {
		return xjbUseFirst;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice(int price) {
		// Goes through setPrice(String), so 30 becomes "30" and a subclass override of that method
		// receives it.
		setPrice(String.valueOf(price));
	}

	public void setPriceText(String text) {
		setPrice(text);
	}

	@Override
	public String getErrMsgTemp() {
		return errMsgTemp;
	}

	@Override
	public String getErrMsg() {
		return errMsg;
	}

	@Override
	public String getTip() {
		return tip;
	}

	@Override
	public int getPaymentType() {
		return paymentType;
	}

	@Override
	public void setPayType(int type) {
		paymentType = type;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	public void setFilePath(String path) {
		savePath = path;
	}

	@Override
	public String getRelativePath() {
		return relativePath;
	}

	@Override
	public int getSourceType() {
		return sourceType;
	}

	@Override
	public int getResourceType() {
		return resourceType;
	}

	public void setDownloadType(int type) {
		resourceType = type;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setDownloadKey(String key) {
		downloadKey = key;
	}

	@Override
	public void setDownloadId(String id) {
		downloadId = id;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/** Appends the flow fields; readFlowFromParcel reads them back in the same order. */
	protected void writeFlowToParcel(Parcel dest) {
		// Any field added here needs the same position in readFlowFromParcel, or every later read
		// gets another field's value.
		dest.writeInt(status);
		dest.writeInt(bookType);
		dest.writeString(bookId);
		dest.writeString(chapterId);
		dest.writeInt(chapterIndex);
		dest.writeString(xjbUseFirst);
		dest.writeString(price);
		dest.writeString(errMsgTemp);
		dest.writeString(errMsg);
		dest.writeString(tip);
		dest.writeInt(paymentType);
		dest.writeString(savePath);
		dest.writeString(relativePath);
		dest.writeInt(sourceType);
		dest.writeInt(resourceType);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(resourceId);
		dest.writeString(url);
		dest.writeString(downloadKey);
		dest.writeString(downloadId);
	}

	protected void readFlowFromParcel(Parcel in) {
		// Must mirror writeFlowToParcel field for field and type for type.
		status = in.readInt();
		bookType = in.readInt();
		bookId = in.readString();
		chapterId = in.readString();
		chapterIndex = in.readInt();
		xjbUseFirst = in.readString();
		price = in.readString();
		errMsgTemp = in.readString();
		errMsg = in.readString();
		tip = in.readString();
		paymentType = in.readInt();
		savePath = in.readString();
		relativePath = in.readString();
		sourceType = in.readInt();
		resourceType = in.readInt();
		id = in.readString();
		title = in.readString();
		code = in.readInt();
		message = in.readString();
		resourceId = in.readString();
		url = in.readString();
		downloadKey = in.readString();
		downloadId = in.readString();
	}

	/**
	 * Uses the id given to setResourceId, else itemId when it is non-empty. Otherwise it takes the second "_" segment of the
	 * description, e.g. "a_123_b" gives "123". Returns null when neither applies.
	 */
	@Override
	public String getResourceId() {
		String resId = null;
		
		// TextUtils.isEmpty treats null and "" alike. With no resourceId and an itemId of "77",
		// the result is "77" and the description is never read.
		if (!TextUtils.isEmpty(resourceId)) {
			resId = resourceId;
		} else if (TextUtils.isEmpty(getItemId())) {
			if (!TextUtils.isEmpty(getItemDescription())) {
				String[] array = getItemDescription().split("_");
				if (array != null && array.length > 1) {
					String cover = array[1];
					resId = cover;
				}
			}
		} else {
			resId = getItemId();
		}
		
		return resId;
	}

	@Override
	public long getResourceIdValue() {
		// Converts the string from getResourceId with ClickGuard.parseLong, passing -1L as its
		// default.
		return ClickGuard.parseLong(getResourceId(), -1L);
	}
}
