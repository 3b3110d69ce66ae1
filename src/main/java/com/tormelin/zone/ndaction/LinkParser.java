/*
 * Hands a non-empty argument unchanged to NdActionHelper.parseUrlParams and does not set the
 * action URL itself.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class LinkParser implements ParamParser {

    @Override
    public void parse(ActionParams actionParams, String param) {
        if (!TextUtils.isEmpty(param)) {
            NdActionHelper.parseUrlParams(actionParams,
                    param);
        }
    }

}
