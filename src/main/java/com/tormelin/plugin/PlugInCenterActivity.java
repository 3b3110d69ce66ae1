/*
 * Shows the plugin list screen. onCreate builds the title bar and starts a PlugInCenterLoader;
 * after that, the screen changes through messages to PlugInCenterHandler, which calls
 * showPluginList or showErrorPanel and shows or hides the waiting indicator. The plugins list and
 * errorPage are package-private, so other classes in the package can read and set them. Retrying
 * from the error page hides it and calls loadPlugins again. Each resume refreshes the installed
 * flag of every plugin already listed.
 */
package com.tormelin.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.NdPlugInData;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class PlugInCenterActivity extends BaseActivity {

    /**
     * PlugInCenterHandler switches on these values.
     */
    static final int MSG_SHOW_LIST = 1000;
    static final int MSG_SHOW_ERROR = 1100;
    static final int MSG_SHOW_WAITING = 1200;
    static final int MSG_HIDE_WAITING = 1300;
    private static final int MSG_DATA_READY = 2000;

    NdPlugInData pluginData;
    private ListView listView;
    private PlugInAdapter adapter;
    /**
     * Read by showPluginList and onResume; onResume skips its refresh while this list is null or
     * empty.
     */
    ArrayList<NdPlugInData.PlugInData> plugins;
    PluginErrorPage errorPage;

    //Handler
    Handler handler = new PlugInCenterHandler(this);

    // Retry listener by error page.
    private PluginErrorPage.ErrorPageListener errorPageListener = new ErrorRetryListener(this);

    // Click listener by back.
    private View.OnClickListener backClickListener = new BackClickListener(this);

    // Click listener by items.
    private AdapterView.OnItemClickListener itemClickListener = new PlugInItemClickListener(this);

    @Override
    public BaseActivity.ActivityType getActivityType() {
        return BaseActivity.ActivityType.plugin_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_plugin_center);
        initViews();
        loadPlugins();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // There is nothing to refresh until both a list and an adapter exist, for example before
        // showPluginList has run.
        if (plugins == null || plugins.isEmpty() || plugins.size() <= 0
                || adapter == null) {
            return;
        }

        // Re-checks each plugin's install state on every resume, then rebinds the same list to the
        // existing adapter so the rows show the current state.
        for (int i = 0; i < plugins.size(); i++) {
            boolean installed = PlugInUtils.isInstalled(plugins.get(i));
            plugins.get(i).setUsed(installed);
        }
        adapter.setPlugins(plugins);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSkinChanged(boolean isNight) {
        super.onSkinChanged(isNight);
    }

    @Override
    public void finish() {
        if (this.isWaiting()) {
            hideWaiting();
        }
        super.finish();
    }

    /**
     * Hides the waiting indicator on back before the default key handling.
     *
     * @param keyCode Key code
     * @return Whether the event was handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back only hides the waiting indicator here. The super call still runs, so the
                // default back handling goes on.
                if (this.isWaiting()) {
                    this.hideWaiting();
                }
                break;
            }

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Every request code falls through to the default handling.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Load plugin list
     */
    final void loadPlugins() {
        // Starts a new PlugInCenterLoader on each call; the error page's retry calls this again
        // after hiding itself.
        new PlugInCenterLoader(this).start();
    }

    //Init view.
    private void initViews() {
        ((TextView) findViewById(R.id.name_label))
                .setText(R.string.pandereader_label_plugin_center);
        findViewById(R.id.common_back).setOnClickListener(backClickListener);
        findViewById(R.id.common_back).setBackgroundResource(
                R.drawable.btn_topbar_back_selector);
    }

    final void showErrorPanel() {
        // This is posted rather than done directly, so the indicator is hidden when the handler
        // next runs.
        handler.sendEmptyMessage(MSG_HIDE_WAITING);

        findViewById(R.id.lv_more).setVisibility(View.GONE);
        LinearLayout content = ((LinearLayout) findViewById(R.id.panel_error));
        content.setVisibility(View.VISIBLE);
        // create throws unless it runs on the main thread. That holds when this is called from the
        // handler, which is constructed along with the activity.
        errorPage = PluginErrorPage.create(PlugInCenterActivity.this, content,
                errorPageListener);
        errorPage.show();
    }

    //Show plugin list.
    final void showPluginList() {
        // A new adapter is built each time, and onResume later updates this adapter rather than
        // creating its own.
        adapter = new PlugInAdapter(PlugInCenterActivity.this);
        adapter.setPlugins(plugins);

        findViewById(R.id.panel_error).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_more);
        listView.setVisibility(View.VISIBLE);
        // The list has no visible cache colour, selector or dividers (all transparent or zero
        // height) and no fading edge.
        listView.setCacheColorHint(this.getResources().getColor(
                R.color.transparent));
        listView.setSelector(this.getResources().getDrawable(
                R.color.transparent));
        listView.setDivider(this.getResources().getDrawable(
                R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(true);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // Waiting is hidden only after the adapter is attached.
        handler.sendEmptyMessage(MSG_HIDE_WAITING);
    }
}
