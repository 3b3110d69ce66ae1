/*
 * Parcelable creator that rebuilds TypefaceEntity objects through their Parcel constructor and
 * allocates arrays of the requested size. The raw Creator methods delegate to the typed helpers.
 */
package com.tormelin.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

class TypefaceEntityCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel source)
	{
		return newEntity(source);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newEntityArray(size);
	}

	public TypefaceEntity newEntity(Parcel source)
	{
		return new TypefaceEntity(source);
	}

	public TypefaceEntity[] newEntityArray(int size)
	{
		return new TypefaceEntity[size];
	}
}
