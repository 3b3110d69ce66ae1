/*
 * Declares a parcelable payment subject. The flow members are abstract, so any concrete
 * implementer must supply them; the item and typeface members have default bodies. A default
 * getter returns null, 0 or -1 and a default setter discards its argument, so a value set through
 * one reads back as the default unless the implementer overrides both methods.
 */
package com.tormelin.payment;

import android.os.Parcelable;

/**
 * What is being paid for. The payment flow (PaymentHandler, PaymentUtils) reads the flow members,
 * which SuperPaymentEntity stores. The item members belong to SimplePaymentEntity and the typeface
 * members to TypefaceEntity; an implementer without such a field keeps the default (null, 0 or
 * nothing stored).
 */
public interface PaymentEntity extends Parcelable {

	// ---- payment flow ----

	int getStatus();

	void setStatus(int status);

	/** Sets the status the flow starts from: 1 pays at once, 8 asks first. */
	void setPayMode(int mode);

	int getOrderState();

	int getBookType();

	String getBookId();

	void setBookId(String bookId);

	String getChapterId();

	int getChapterIndex();

	String getXjbUseFirst();

	String getPrice();

	void setPrice(String price);

	/**
	 * getErrMsgTemp and getErrMsg are separate getters with no matching setters here, so how they
	 * are filled and how they relate is left to the implementer.
	 */
	String getErrMsgTemp();

	String getErrMsg();

	String getTip();

	/**
	 * This getter pairs with setPayType by name only; nothing here requires it to return what
	 * setPayType stored.
	 */
	int getPaymentType();

	void setPayType(int type);

	String getSavePath();

	String getRelativePath();

	int getSourceType();

	int getResourceType();

	String getId();

	void setId(String id);

	String getTitle();

	/**
	 * setCode and setMessage are write-only at this level: no getter is declared for either, so
	 * reading them back needs the concrete type.
	 */
	void setCode(int code);

	void setMessage(String message);

	String getResourceId();

	void setResourceId(String resourceId);

	long getResourceIdValue();

	/**
	 * setUrl, setDownloadKey and setDownloadId are abstract and must store something, unlike the
	 * typeface setFileUrl and setDownloadUrl, which default to doing nothing.
	 */
	void setUrl(String url);

	void setDownloadKey(String key);

	void setDownloadId(String id);

	String getItemId();

	void setItemId(String itemId);

	// ---- item ----

	default String getItemName() {
		return null;
	}

	default void setItemName(String itemName) {
	}

	default String getItemPrice() {
		return null;
	}

	default void setItemPrice(String itemPrice) {
	}

	default String getItemDescription() {
		return null;
	}

	default void setItemDescription(String itemDescription) {
	}

	default String getItemSubtitle() {
		return null;
	}

	default void setItemSubtitle(String itemSubtitle) {
	}

	default String getItemCover() {
		return null;
	}

	default void setItemCover(String itemCover) {
	}

	default int getItemStatus() {
		return 0;
	}

	default void setItemStatus(int itemStatus) {
	}

	default String getItemRemark() {
		return null;
	}

	default void setItemRemark(String itemRemark) {
	}

	default int getItemCount() {
		return 0;
	}

	default void setItemCount(int itemCount) {
	}

	default String getItemUnit() {
		return null;
	}

	default void setItemUnit(String itemUnit) {
	}

	default int getItemType() {
		return 0;
	}

	default void setItemType(int itemType) {
	}

	default String getOrderNumber() {
		return null;
	}

	default void setOrderNumber(String orderNumber) {
	}

	default String getPayChannel() {
		return null;
	}

	default void setPayChannel(String payChannel) {
	}

	default String getPayAccount() {
		return null;
	}

	default void setPayAccount(String payAccount) {
	}

	default String getNotifyUrl() {
		return null;
	}

	default void setNotifyUrl(String notifyUrl) {
	}

	default String getExtra() {
		return null;
	}

	default void setExtra(String extra) {
	}

	/**
	 * This item-level state defaults to 0 and is separate from the abstract getStatus and
	 * getOrderState, so an implementer without it reports 0 whatever the flow status is.
	 */
	default int getPayState() {
		return 0;
	}

	default void setPayState(int state) {
	}

	// ---- typeface ----

	default String getKey() {
		return null;
	}

	default void setKey(String key) {
	}

	default String getFileUrl() {
		return null;
	}

	default void setFileUrl(String url) {
	}

	default String getDescription() {
		return null;
	}

	default void setDescription(String description) {
	}

	default String getAuthor() {
		return null;
	}

	default void setAuthor(String author) {
	}

	default String getVersion() {
		return null;
	}

	default void setVersion(String version) {
	}

	default String getCoverUrl() {
		return null;
	}

	default void setCoverUrl(String coverUrl) {
	}

	default String getFileName() {
		return null;
	}

	default void setFileName(String name) {
	}

	default String getSizeText() {
		return null;
	}

	default void setSizeText(String sizeText) {
	}

	/**
	 * The numeric size and getSizeText are separate members; by default one reads 0 and the other
	 * null, and nothing keeps them in step.
	 */
	default int getFileSize() {
		return 0;
	}

	default void setFileSize(int size) {
	}

	default int getWeight() {
		return 0;
	}

	default void setWeight(int weight) {
	}

	default int getPriceType() {
		return 0;
	}

	default void setPriceType(int priceType) {
	}

	default String getSampleText() {
		return null;
	}

	default void setSampleText(String text) {
	}

	default String getRegionCode() {
		return null;
	}

	default void setRegionCode(String regionCode) {
	}

	default String getLicenseUrl() {
		return null;
	}

	default void setLicenseUrl(String licenseUrl) {
	}

	default String getDownloadUrl() {
		return null;
	}

	default void setDownloadUrl(String downloadUrl) {
	}

	default String getChecksum() {
		return null;
	}

	default void setChecksum(String checksum) {
	}

	/**
	 * This is the only default that returns -1 rather than null or 0, so code that looks for an
	 * unset position should compare against -1.
	 */
	default int getPosition() {
		return -1;
	}

	default void setPosition(int position) {
	}
}
