/*
 * Links ReaderActivity to the settings service. On connect it wraps the binder, stores it in the
 * activity, and registers the activity's settingCallback with it. On disconnect it unregisters
 * only when the activity reports itself as the main one. Exceptions from either call are logged,
 * not rethrown.
 */
package com.fenlevel.swreader_dmw;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormelin.changdulib.util.Logger;
import com.fenlevel.swreader_dmw.setting.settingservice.ISettingService;

class BaseActivityServiceConnection implements ServiceConnection
{
    final ReaderActivity activity;

    BaseActivityServiceConnection(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The stub is assigned before register is called, because the register call goes through
        // this field.
        activity.settingService = ISettingService.SettingServiceStub.asInterface(ibinder);

        try
        {
            activity.settingService.register(activity.settingCallback);
        }
        catch(Exception exception)
        {
            Logger.e(exception);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        try
        {
            // isMainActivity is true only for a reader opened from outside, so other readers leave
            // the registration in place.
            if(activity.isMainActivity())
                activity.settingService.unregister();
        }
        catch(Exception exception)
        {
            Logger.e(exception);
        }
    }
}
