/*
 * Reads up to three comma pieces, all unescaped: the URL, the argument, and a marker. When the
 * marker starts with a case-insensitive "guid:" prefix, the text after that prefix is stored as
 * the guid_bytes extra.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class ShareParser implements ParamParser {

    @Override
    public void parse(ActionParams actionParams, String param) {
        String[] params = TextUtils.split(param, ",");
        if (params != null) {
            // With three or more pieces, the second piece is always the argument and the third is
            // used only when it has the prefix.
            if (params.length >= 3) {
                actionParams.setUrl(UrlUtils.unescape(params[0]));
                actionParams.setArgument(UrlUtils.unescape(params[1]));
                String marker = UrlUtils.unescape(params[2]);
                if (!TextUtils.isEmpty(marker)
                        && marker.toLowerCase().startsWith(
                        "guid:")) {
                    actionParams.putExtra(
                            "guid_bytes",
                            marker.substring("guid:".length()));
                }
            } else if (params.length >= 2) {
                actionParams.setUrl(UrlUtils.unescape(params[0]));
                // With two pieces, the second is either the marker or the argument: "guid:x"
                // stores "x", while "hello" becomes the argument.
                String markerOrArgument = UrlUtils.unescape(params[1]);
                if (!TextUtils.isEmpty(markerOrArgument)
                        && markerOrArgument.toLowerCase().startsWith(
                        "guid:")) {
                    actionParams.putExtra(
                            "guid_bytes",
                            markerOrArgument.substring("guid:".length()));
                } else {
                    actionParams.setArgument(markerOrArgument);
                }
            } else if (params.length >= 1) {
                actionParams.setUrl(UrlUtils.unescape(params[0]));
            }
        }
    }

}
