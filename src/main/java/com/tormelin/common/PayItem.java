/*
 * Holds one purchasable item and flattens it into a Parcel so it can travel in a Bundle. The
 * Parcel constructor must read id, name and price in exactly the order writeToParcel writes them,
 * or the fields come back shifted.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One purchasable item (id, name and price in coins), passed inside a Bundle.
 */
public class PayItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PayItemCreator();

	public String id;
	public String name;
	public int price;

	public PayItem(String id, String name, int price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}

	PayItem(Parcel source) {
		id = source.readString();
		name = source.readString();
		price = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(price);
	}
}
