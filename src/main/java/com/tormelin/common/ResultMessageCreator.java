/*
 * Raw Parcelable.Creator that rebuilds a ResultMessage through its Parcel constructor and makes
 * ResultMessage arrays of the requested size, with every entry left null.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

class ResultMessageCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return parseResultMessage(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newResultMessageArray(size);
	}

	public ResultMessage parseResultMessage(Parcel source) {
		return new ResultMessage(source);
	}

	public ResultMessage[] newResultMessageArray(int size) {
		return new ResultMessage[size];
	}

}
