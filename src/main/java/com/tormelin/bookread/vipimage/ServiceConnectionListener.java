package com.tormelin.bookread.vipimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormelin.changdulib.util.Logger;

/**
 * Connects VipImage to the remote service and registers settingsReceiver as its callback.
 */
class ServiceConnectionListener implements ServiceConnection {
    final VipImage vipImage;

    ServiceConnectionListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.
        vipImage.remoteService = VipImageService.VipImageServiceStub.asInterface(service);
        try {
            // A registration failure is only logged, and remoteService stays set.
            vipImage.remoteService.registerCallback(vipImage.settingsReceiver);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been lost.
        vipImage.remoteService = null;
    }
}
