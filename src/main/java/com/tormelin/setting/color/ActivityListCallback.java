/*
 * Receives a loaded typeface list, stores it on the activity and posts message 1100, which
 * TypefaceHandler turns into an adapter refresh.
 */
package com.tormelin.setting.color;

import java.util.ArrayList;

class ActivityListCallback implements TypefaceManager.TypefaceListCallback {
    final TypefaceActivity activity;
    
    ActivityListCallback(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTypefaceListLoaded(ArrayList<TypefaceEntity> typefaceList) {
        activity.typefaceList = typefaceList;
        activity.handler.sendEmptyMessage(1100);
    }
}
