/*
 * Callback the viewer registers with the service. Each incoming value is stored in a static field
 * on VipImage, so it applies to every instance and is read later by code such as
 * AutoPageTurnThread. setFontSize and setLineSpacing store into autoScrollMode and
 * autoScrollInterval, not into font or spacing fields.
 */
package com.tormelin.bookread.vipimage;

import android.os.RemoteException;

import com.tormelin.changdulib.util.Logger;

class VipImageSettingsReceiver extends VipClient.ClientStub {
    final VipImage vipImage;

    VipImageSettingsReceiver(VipImage vipImage) {
        super();
        this.vipImage = vipImage;
    }

    @Override
    public void setColorMode(int colorMode) throws RemoteException {
        // Stored statically, so the last value received wins across all viewer instances.
        VipImage.colorMode = colorMode;
        Logger.debug("setBackgroundcolor = " + colorMode);
    }

    @Override
    public void setPageMode(int pagingMode) throws RemoteException {
        VipImage.pageMode = pagingMode;
        Logger.debug("setBackgroundpic_index = " + VipImage.pageMode);
    }

    @Override
    public void setBackgroundPath(String backgroundPath) throws RemoteException {
        VipImage.backgroundPath = backgroundPath;
        Logger.debug("setBgn = " + backgroundPath);
    }

    /**
     * autoScrollMode selects the interval formula in AutoPageTurnThread.
     */
    @Override
    public void setFontSize(int fontSize) throws RemoteException {
        VipImage.autoScrollMode = fontSize;
    }

    /**
     * autoScrollInterval feeds the page-turn interval in AutoPageTurnThread.
     */
    @Override
    public void setLineSpacing(int lineSpacing) throws RemoteException {
        VipImage.autoScrollInterval = lineSpacing;
    }

    @Override
    public void setPasswordHint(String passwordHint) throws RemoteException {
        // Stored without a log line, unlike the first three setters.
        VipImage.passwordHint = passwordHint;
    }
}
