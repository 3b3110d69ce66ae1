/*
 * Holds the item and order details of a payment and moves between components as a Parcelable. The
 * inherited flow fields are written after the item fields. Four of the parent's accessors are
 * redirected to item fields here, so parent methods that call them, such as setPayMode or
 * setPrice(int), change item data. payState is kept out of the parcel.
 */
package com.tormelin.payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplePaymentEntity extends SuperPaymentEntity {

	private String itemId;// 商品的唯一标示
	private String itemName;// 商品的显示名称
	private String itemPrice;// 商品的价格
	private String itemDescription;// 商品的描述
	private String itemSubtitle;// 商品的副标题
	private String itemCover;// 商品的图片
	/**
	 * The parent's getOrderState returns this value through getItemStatus.
	 */
	private int itemStatus = 0;// 商品的状态
	
	private String itemRemark;// 商品的备注
	private int itemCount;// 商品的数量
	private String itemUnit;// 商品的单位
	private int itemType;// 商品的类型
	private String orderNumber;// 订单号
	private String payChannel;// 支付渠道
	private String payAccount;// 订单支付账号
	private String notifyUrl;
	private String extra;// 支付的额外数据

	/**
	 * -1 until setPayState is called; it is not parcelled, so a copy read from a Parcel starts at
	 * -1 again.
	 */
	private int payState = -1;

	public SimplePaymentEntity() {
	}

	/**
	 * Reads the fields back in the same order writeToParcel wrote them.
	 */
	public SimplePaymentEntity(Parcel in) {
		readFromParcel(in);
	}

	// The flow's status, book id, price and title are the item's count, subtitle, cover and name,
	// as the paypandacoin action fills them.
	@Override
	public int getStatus() {
		return itemCount;
	}

	@Override
	public void setStatus(int status) {
		// The parent's setPayMode calls this method, so setPayMode(3) stores 3 in itemCount and
		// getItemCount then returns 3.
		itemCount = status;
	}

	@Override
	public String getBookId() {
		return itemSubtitle;
	}

	@Override
	public void setBookId(String bookId) {
		// Shares itemSubtitle with setItemSubtitle, so a later call to either one overwrites the
		// other.
		itemSubtitle = bookId;
	}

	@Override
	public String getPrice() {
		return itemCover;
	}

	@Override
	public void setPrice(String price) {
		// The parent's setPrice(int) and setPriceText also land here; e.g. setPrice(25) stores
		// "25" as itemCover.
		itemCover = price;
	}

	@Override
	public String getTitle() {
		// The parent's title field, though still parcelled, is not read through this getter.
		return itemName;
	}

	@Override
	public String getItemId() {
		// Overriding this means the parent's getResourceId fallback reads this class's itemId,
		// which is parcelled above, instead of the parent's own field.
		return itemId;
	}

	@Override
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public String getItemPrice() {
		return itemPrice;
	}

	@Override
	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	@Override
	public String getItemDescription() {
		// The parent's getResourceId splits this text on "_" when neither a resource id nor an
		// itemId is set.
		return itemDescription;
	}

	@Override
	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	@Override
	public String getItemSubtitle() {
		return itemSubtitle;
	}

	@Override
	public void setItemSubtitle(String itemSubtitle) {
		this.itemSubtitle = itemSubtitle;
	}

	@Override
	public String getItemCover() {
		return itemCover;
	}

	@Override
	public void setItemCover(String itemCover) {
		this.itemCover = itemCover;
	}

	@Override
	public int getItemStatus() {
		return itemStatus;
	}

	@Override
	public void setItemStatus(int itemStatus) {
		this.itemStatus = itemStatus;
	}

	@Override
	public String getItemRemark() {
		return itemRemark;
	}

	@Override
	public void setItemRemark(String itemRemark) {
		this.itemRemark = itemRemark;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	@Override
	public String getItemUnit() {
		return itemUnit;
	}

	@Override
	public void setItemUnit(String itemUnit) {
		this.itemUnit = itemUnit;
	}

	@Override
	public int getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	@Override
	public String getOrderNumber() {
		return orderNumber;
	}

	@Override
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public String getPayChannel() {
		return payChannel;
	}

	@Override
	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	@Override
	public String getPayAccount() {
		return payAccount;
	}

	@Override
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	@Override
	public String getNotifyUrl() {
		return notifyUrl;
	}

	@Override
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	@Override
	public String getExtra() {
		return extra;
	}

	@Override
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * The order is eight strings, then three ints, then five strings, then the flow fields. A change here needs the same
	 * change in writeToParcel.
	 */
	public void readFromParcel(Parcel in) {
		itemId = in.readString();
		itemName = in.readString();
		itemPrice = in.readString();
		itemDescription = in.readString();
		itemSubtitle = in.readString();
		itemCover = in.readString();
		itemRemark = in.readString();
		itemUnit = in.readString();
		itemStatus = in.readInt();
		itemCount = in.readInt();
		itemType = in.readInt();
		orderNumber = in.readString();
		payChannel = in.readString();
		payAccount = in.readString();
		notifyUrl = in.readString();
		extra = in.readString();
		// The flow fields come last because writeToParcel calls writeFlowToParcel after its own
		// writes.
		readFlowFromParcel(in);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemId);
		dest.writeString(itemName);
		dest.writeString(itemPrice);
		dest.writeString(itemDescription);
		dest.writeString(itemSubtitle);
		dest.writeString(itemCover);
		dest.writeString(itemRemark);
		dest.writeString(itemUnit);
		dest.writeInt(itemStatus);
		dest.writeInt(itemCount);
		dest.writeInt(itemType);
		dest.writeString(orderNumber);
		dest.writeString(payChannel);
		dest.writeString(payAccount);
		dest.writeString(notifyUrl);
		dest.writeString(extra);
		writeFlowToParcel(dest);
	}

	@Override
	public int getPayState() {
		return payState;
	}

	@Override
	public void setPayState(int state) {
		this.payState = state;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<SimplePaymentEntity> CREATOR = new SimplePaymentEntityCreator(); 	
}
