/*
 * Lets the user switch four parts of the reading screen on or off, with a sample page that
 * reflects each choice. onCreate sets the layout, and bindSettings seeds every checkbox and sample
 * part from SettingManager. After that, clickListener handles each toggle by flipping the stored
 * flag and reading it back for both the checkbox and the sample. The sample container's width is
 * set once, after its first layout pass.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.fenlevel.swreader.R;

public class SettingReadUIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_read_ui);
        setupLayout();
        bindSettings();
    }

    private void setupLayout() {
    }

    /**
     * Sets the title and back button, sizes the sample, and mirrors the four SettingManager flags
     * into the sample parts and the checkboxes. The same flag-to-visibility rules are repeated in
     * clickListener and must be kept in step.
     */
    private void bindSettings() {
        ((TextView) findViewById(R.id.name_label)).setText(R.string.read_ui_setting);
        findViewById(R.id.common_back).setBackgroundResource(R.drawable.btn_topbar_back_selector);
        findViewById(R.id.common_back).setOnClickListener(clickListener);


        final View container = findViewById(R.id.container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the width is set only once.
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Width example: with density 2 and a screen 1080 pixels wide, length is 436,
                // (1080 - 436) / 3 is 214 after integer division, and the container becomes 650
                // pixels wide.
                int length = (int) (218 * getResources().getDisplayMetrics().density);
                int w = getResources().getDisplayMetrics().widthPixels;
                setViewWidth(container, (w - length) / 3 + length);
            }
        });
        // The state bar follows the inverse rule of the other three parts: it is gone when
        // isStateBarShown is true and visible when it is false.
        container.findViewById(R.id.state_bar).setVisibility(
                SettingManager.getInstance().isStateBarShown() ? View.GONE : View.VISIBLE);
        container.findViewById(R.id.chapter_name).setVisibility(
                SettingManager.getInstance().isChapterNameShown() ? View.VISIBLE : View.GONE);
        container.findViewById(R.id.read_detail).setVisibility(
                SettingManager.getInstance().isReadDetailShown() ? View.VISIBLE : View.GONE);
        container.findViewById(R.id.right_side).setVisibility(
                SettingManager.getInstance().isRightSideShown() ? View.VISIBLE : View.GONE);

        // Each control row and its checkbox share clickListener, so tapping either one toggles the
        // same flag.
        findViewById(R.id.screen_control).setOnClickListener(clickListener);
        findViewById(R.id.screen_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.screen_checkbox).setSelected(SettingManager.getInstance().isStateBarShown());

        findViewById(R.id.chapter_name_control).setOnClickListener(clickListener);
        findViewById(R.id.chapter_name_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.chapter_name_checkbox).setSelected(SettingManager.getInstance().isChapterNameShown());

        findViewById(R.id.read_detail_control).setOnClickListener(clickListener);
        findViewById(R.id.read_detail_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.read_detail_checkbox).setSelected(SettingManager.getInstance().isReadDetailShown());

        findViewById(R.id.read_right_side_control).setOnClickListener(clickListener);
        findViewById(R.id.right_side_checkbox).setOnClickListener(clickListener);
        findViewById(R.id.right_side_checkbox).setSelected(SettingManager.getInstance().isRightSideShown());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each toggle writes the inverted flag to SettingManager first and then reads it back,
            // so the checkbox and the sample part show the stored value.
            switch (v.getId()) {
                case R.id.common_back:
                    finish();
                    break;
                case R.id.screen_control:
                case R.id.screen_checkbox:
                    SettingManager.getInstance().setStateBarShown(!SettingManager.getInstance().isStateBarShown());
                    findViewById(R.id.screen_checkbox).setSelected(SettingManager.getInstance().isStateBarShown());
                    findViewById(R.id.container).findViewById(R.id.state_bar).setVisibility(
                            SettingManager.getInstance().isStateBarShown() ? View.GONE : View.VISIBLE);
                    break;
                case R.id.chapter_name_control:
                case R.id.chapter_name_checkbox:
                    SettingManager.getInstance().setChapterNameShown(!SettingManager.getInstance().isChapterNameShown());
                    findViewById(R.id.chapter_name_checkbox).setSelected(SettingManager.getInstance().isChapterNameShown());
                    findViewById(R.id.container).findViewById(R.id.chapter_name).setVisibility(
                            SettingManager.getInstance().isChapterNameShown() ? View.VISIBLE : View.GONE);
                    break;
                case R.id.read_detail_control:
                case R.id.read_detail_checkbox:
                    SettingManager.getInstance().setReadDetailShown(!SettingManager.getInstance().isReadDetailShown());
                    findViewById(R.id.read_detail_checkbox).setSelected(SettingManager.getInstance().isReadDetailShown());
                    findViewById(R.id.container).findViewById(R.id.read_detail).setVisibility(
                            SettingManager.getInstance().isReadDetailShown() ? View.VISIBLE : View.GONE);
                    break;
                case R.id.read_right_side_control:
                case R.id.right_side_checkbox:
                    SettingManager.getInstance().setRightSideShown(!SettingManager.getInstance().isRightSideShown());
                    findViewById(R.id.right_side_checkbox).setSelected(SettingManager.getInstance().isRightSideShown());
                    findViewById(R.id.container).findViewById(R.id.right_side).setVisibility(
                            SettingManager.getInstance().isRightSideShown() ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    /**
     * Does nothing when the view is null or has no layout params yet. Otherwise it replaces only
     * the width and sets the params again, so a new layout pass is requested.
     */
    final void setViewWidth(View targetView, int width) {
        if (null != targetView) {
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            if (null != params) {
                params.width = width;
                targetView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
