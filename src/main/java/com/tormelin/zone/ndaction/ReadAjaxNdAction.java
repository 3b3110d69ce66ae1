/*
 * Passes "readajax" calls that carry a pull_tag to a listener set from outside, doing nothing when
 * either is absent.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.util.StringUtils;

public class ReadAjaxNdAction extends ActionUrlParser {
    private ByteReadListener listener;
    
    public interface ByteReadListener {
        boolean onPullResult(int pullTag, ActionParams params);
    }
    
    @Override
    protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
        // The parent always receives false, whatever fromWebView holds.
        super.handleAsync(params, handler, false);
        
        if (params != null) {
            String pullTagString = params.getParameter("pull_tag");
            // A missing or non-numeric tag parses to -1 and is ignored; the listener's boolean
            // result is not used.
            int pullTag = StringUtils.parseInt(pullTagString, -1);
            if (pullTag != -1 && listener != null) {
                listener.onPullResult(pullTag, params);
            }
        }
        return 0;
    }
    
    /**
     * 外部监听
     */
    public void setListener(ByteReadListener listener) {
        this.listener = listener;
    }
    
    @Override
    public String getActionName() {
        return "readajax";
    }
}
