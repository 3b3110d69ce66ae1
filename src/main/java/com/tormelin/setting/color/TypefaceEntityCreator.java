package com.tormelin.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for TypefaceEntity. Arrays from newArray start with every slot null.
 */
class TypefaceEntityCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel paramParcel)
	{
		return newEntity(paramParcel);
	}

	@Override
	public Object[] newArray(int paramInt)
	{
		return newEntityArray(paramInt);
	}

	public TypefaceEntity newEntity(Parcel paramParcel)
	{
		return new TypefaceEntity(paramParcel);
	}

	public TypefaceEntity[] newEntityArray(int paramInt)
	{
		return new TypefaceEntity[paramInt];
	}
}
