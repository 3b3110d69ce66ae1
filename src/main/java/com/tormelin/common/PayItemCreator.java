/*
 * Raw Parcelable.Creator that rebuilds a PayItem through its Parcel constructor and makes PayItem
 * arrays of the requested size with null entries.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

class PayItemCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return parsePayItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPayItemArray(size);
	}

	public PayItem parsePayItem(Parcel source) {
		return new PayItem(source);
	}

	public PayItem[] newPayItemArray(int size) {
		return new PayItem[size];
	}

}
