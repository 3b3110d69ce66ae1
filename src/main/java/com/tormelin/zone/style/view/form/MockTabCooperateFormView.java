/*
 * Shows one Style7 item's caption as a centred, single-line text button 55 dp tall. bindData
 * builds the TextView and hands it to addFormContent. updateCaption later rewrites the text of
 * that same view, which is kept in captionView. Data of any other type builds no view, and null is
 * passed on as the content.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.fenlevel.swreader.R;

/**
 * Tab顶部合作方模块
 * 
 */
public class MockTabCooperateFormView extends MockTabBaseFormView {

    /**
     * Stays null until bindData has built a view from a Style7 item. Until then updateCaption does
     * nothing.
     */
    private TextView captionView;

    public MockTabCooperateFormView(Context context) {
        this(context, null);
    }

    public MockTabCooperateFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getMockType() {
        return NdDataConst.MockType.TAB_COOPERATE;
    }

    @Override
    public <E> void bindData(E data, Bundle bundle) {
        super.bindData(data, bundle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Converts 55 dp to pixels and rounds to nearest: at density 2.0 this gives 110, and at
        // 1.5, 82.5 + 0.5 gives 83.
        layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dm) + 0.5);
        // May be null, either for data that is not a base style or for a base style that is not
        // Style7.
        View view = createView(data, bundle);
        addFormContent(view, layoutParams);
    }

    @Override
    public <E> void updateCaption(E data, Bundle bundle) {
        if (data != null && data instanceof ProtocolData.PortalItem_Style7) {
            ProtocolData.PortalItem_Style7 buttonItem = (ProtocolData.PortalItem_Style7) data;
            if (captionView != null) {
                captionView.setText(buttonItem.caption);
            }
        }
    }

    private <E> View createView(E data, Bundle bundle) {
        if (data == null || !(data instanceof ProtocolData.PortalItem_BaseStyle))
            return null;
        return buildTextView((ProtocolData.PortalItem_BaseStyle) data, bundle);
    }

    private View buildTextView(ProtocolData.PortalItem_BaseStyle data, Bundle bundle) {
        TextView textView = null;
        if (data != null && data instanceof ProtocolData.PortalItem_Style7) {
            ProtocolData.PortalItem_Style7 buttonItem = (ProtocolData.PortalItem_Style7) data;
            textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.form_selector);
            textView.setTextColor(getResources().getColorStateList(R.color.uniform_black_red_selector));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            // setTextSize with no unit reads the value as sp.
            textView.setTextSize(16);
            textView.setText(buttonItem.caption);
            applyStyle(textView, ViewFlags.TEXT);
            // Kept so updateCaption can change the text without rebuilding the view.
            captionView = textView;
        }
        return textView;
    }

}
