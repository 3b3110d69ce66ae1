/*
 * Parcelable creator that rebuilds a SimplePaymentEntity through its Parcel constructor and
 * allocates typed SimplePaymentEntity arrays for the framework; the Object-returning overrides
 * only delegate to the typed methods.
 */
package com.tormelin.payment;

import android.os.Parcel;
import android.os.Parcelable;

class SimplePaymentEntityCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readEntity(source);
    }

    public SimplePaymentEntity readEntity(Parcel source) {
        return new SimplePaymentEntity(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntityArray(size);
    }

    public SimplePaymentEntity[] newEntityArray(int size) {
        return new SimplePaymentEntity[size];
    }
}
