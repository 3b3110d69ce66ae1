package com.tormelin.payment;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

/**
 * Network callback for one request; a successful pull opens the purchase dialog for that request
 * and name.
 */
class PullResponseListener
        implements NetCallback {

    private final NetRequest request;
    private final String name;

    PullResponseListener(PaymentHandler manager, NetRequest request, String name) {
        this.owner = manager;
        this.request = request;
        this.name = name;
    }

    /**
     * Response of http request
     * @param statusCode Status code
     * @param returnObj Response data object
     * @param pullTag Pulled tag
     */
    @Override
    public void onPulled(int statusCode, Object returnObj, NetRequest.PullTag pullTag) {
        // The returned object must be a Response_10011, otherwise this cast throws
        // ClassCastException.
        handleResponse(statusCode, (ProtocolData.Response_10011) returnObj,
                pullTag);
    }

    /**
     * Response of http request
     * @param statusCode Status code
     * @param response Response data object
     * @param pullTag Pulled tag
     */
    public void handleResponse(final int statusCode,
            ProtocolData.Response_10011 response, final NetRequest.PullTag pullTag) {
        // Precondition: response is non-null. The status code and pull tag are not consulted.
        owner.showPurchaseDialog(request, name, response.isAutoPandaMulityWML ? 1 : 0);
    }

    /**
     * Error of response
     * @param statusCode Status code
     * @param errorCode Error code
     * @param pullTag Pulled tag
     */
    @Override
    public void onError(int statusCode, int errorCode, NetRequest.PullTag pullTag) {
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
