/*
 * Forwards a tile click to FontAdapter.onFontItemClick with the font's hasBuy flag, its position
 * and its price.
 */
package com.tormelin.setting;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

class FontItemClickListener2 implements View.OnClickListener {
    final FontAdapter adapter;
    
    /**
     * The FontInfo bound in getView. hasBuy and price are read when the click happens, so later
     * changes such as price -5 are seen.
     */
    private final ProtocolData.FontInfo fontInfo;
    
    private final int position;
    
    FontItemClickListener2(FontAdapter adapter, ProtocolData.FontInfo fontInfo, int position) {
        this.adapter = adapter;
        this.fontInfo = fontInfo;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        adapter.onFontItemClick(fontInfo.hasBuy, position, fontInfo.price);
    }
    
}
