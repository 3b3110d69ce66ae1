package com.tormelin.setting.power;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SavePower from a parcel (see SavePower(Parcel)).
 */
class SavePowerCreator implements Parcelable.Creator<SavePower> {

	@Override
	public SavePower createFromParcel(Parcel source) {
		return new SavePower(source);
	}

	@Override
	public SavePower[] newArray(int size) {
		return new SavePower[size];
	}
}
