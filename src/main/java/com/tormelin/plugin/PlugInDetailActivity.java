/*
 * Shows one plugin's details and installs or removes it. The data comes either from a
 * PlugInDetailLoader or from the serializable "data" extra, in which case MSG_DATA_READY is posted
 * to DetailHandler. showPluginInfo fills the views and calls refreshState. refreshState sets the
 * install and uninstall buttons from PlugInUtils.isInstalled, starts a DownloadProgressChecker
 * and, once only, schedules MSG_START_INSTALL. installPlugin uses a local library or APK when one
 * exists and otherwise starts a download; installDownloaded installs from downloaded data. The
 * download service is bound in onResume and unbound in onPause.
 */
package com.tormelin.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ServiceBinder;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.fenlevel.swreader.R;

import java.io.File;

public class PlugInDetailActivity extends BaseActivity {
    /**
     * These are intent extra keys; EXTRA_NEED_GET_INFO and EXTRA_INSTALL_AT_ONCE both default to
     * true when absent.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_NEED_GET_INFO = "need_get_info";
    public static final String EXTRA_INSTALL_AT_ONCE = "install_at_once";
    public static final String EXTRA_OFFSET = "offset";

    /**
     * These are message codes; this class itself posts MSG_DATA_READY, MSG_START_INSTALL and
     * MSG_REFRESH_STATE to the handler.
     */
    static final int MSG_INSTALL_RESULT = 1000;
    static final int MSG_SHOW_WAITING = 1100;
    static final int MSG_HIDE_WAITING = 1200;
    static final int MSG_REFRESH_STATE = 1300;
    static final int MSG_START_INSTALL = 1400;
    static final int MSG_DATA_READY = 2000;
    static final int MSG_SHOW_ERROR = 2100;
    static final int MSG_PROGRESS = 3000;
    static final int MSG_LIB_COPIED = 3100;

    // Error page.
    PluginErrorPage errorPage = null;
    // Plugin data.
    NdPlugInData.PlugInData pluginData;
    // Intent.
    Intent intent;
    // Download service.
    IDownloadService downloadService = null;
    // Install at once?
    private boolean installAtOnce;
    // Library file name of the plugin.
    private String libraryName;
    // Service connect.
    private DownloadServiceConnection serviceConnection;
    // Service bound?
    private boolean serviceBound;
    // Retry listener by error page.
    private PluginErrorPage.ErrorPageListener errorPageListener =
            new PlugInDataCallback(this);
    // Click listener for back, install and uninstall.
    private View.OnClickListener clickListener =
            new DetailClickListener(this);
    // Listener of downloading plugin file.
    DownloadListener downloadListener = new
            DownloadProgressCallback(this);
    // Handler
    Handler handler = new DetailHandler(this);

    @Override
    public BaseActivity.ActivityType getActivityType() {
        return BaseActivity.ActivityType.plugin_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_plugin_detail);

        // loadPluginInfo runs before initViews, but on the extra path it only posts
        // MSG_DATA_READY. That message is handled after onCreate returns, so initViews has already
        // hidden both panels by then.
        loadPluginInfo();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes only once the info panel is visible. Before showPluginInfo runs, initViews has
        // left the panel GONE and pluginData may still be null.
        if (findViewById(R.id.panel_right) != null
                && findViewById(R.id.panel_right).getVisibility() == View.VISIBLE) {
            refreshState();
        }

        // A new connection is made on each resume. serviceBound keeps the bind result, so onPause
        // unbinds only after a successful bind.
        serviceConnection = new PlugInConnectTask(this);
        serviceBound = ServiceBinder.getInstance().bind(getApplicationContext(),
                DownloadManagerService.class, null, serviceConnection, Context.BIND_AUTO_CREATE,
                true);
    }

    @Override
    public void onSkinChanged(boolean isNight) {
        super.onSkinChanged(isNight);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (serviceBound) {
            // The last argument is true only when the download DAO reports that nothing is
            // downloading.
            ServiceBinder.getInstance().unbind(getApplicationContext(),
                    DownloadManagerService.class, serviceConnection,
                    !BookDataManager.getDownloadDao().hasDownloading());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Load plugin info.
     */
    private void loadPluginInfo() {
        intent = getIntent();
        NdPlugInData.PlugInData data = null;

        // Defaults to true, so without this extra the first refreshState schedules
        // MSG_START_INSTALL.
        installAtOnce = intent.getBooleanExtra(EXTRA_INSTALL_AT_ONCE, true);

        // When the extra is missing or true, the details are fetched by the loader. An exception
        // from starting the loader is only logged, and nothing else is shown here.
        if (intent.getBooleanExtra(EXTRA_NEED_GET_INFO, true)) {
            try {
                new PlugInDetailLoader(this).start();
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            // The extra must hold an NdPlugInData.PlugInData, or the cast fails.
            data = (NdPlugInData.PlugInData) getIntent().getSerializableExtra("data");
            pluginData = data;
            handler.sendEmptyMessage(MSG_DATA_READY);
        }
    }

    //Init views.
    private void initViews() {
        findViewById(R.id.panel_right).setVisibility(View.GONE);
        findViewById(R.id.panel_error).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.name_label))
                .setText(R.string.pandereader_label_plugin_center);
        findViewById(R.id.common_back).setOnClickListener(clickListener);
        findViewById(R.id.common_back).setBackgroundResource(
                R.drawable.btn_topbar_back_selector);
    }

    /**
     * Needs pluginData to be set, since every text view reads it. A failure loading the poster is
     * logged, and the remaining views are still filled.
     */
    final void showPluginInfo() {
        findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
        findViewById(R.id.panel_error).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.name_label)).setText(
                pluginData.getName());

        try {
            PlugInUtils.loadPoster(pluginData, ((ImageView) findViewById(R.id.poster)));
        } catch (Exception e) {
            Logger.error("try catch exception.");
        }

        ((TextView) findViewById(R.id.name))
                .setText(pluginData.getName());
        ((TextView) findViewById(R.id.size))
                .setText(pluginData.getSize());
        ((TextView) findViewById(R.id.remark))
                .setText(pluginData.getRemark());
        // The same listener as the back button handles install, uninstall and the progress bar.
        findViewById(R.id.btn_install).setOnClickListener(clickListener);
        findViewById(R.id.btn_uninstall).setOnClickListener(clickListener);
        findViewById(R.id.pgb_installing).setOnClickListener(clickListener);

        refreshState();
    }

    final void showErrorPanel() {
        findViewById(R.id.panel_right).setVisibility(View.GONE);
        LinearLayout content = ((LinearLayout) findViewById(R.id.panel_error));
        content.setVisibility(View.VISIBLE);
        errorPage = PluginErrorPage.create(PlugInDetailActivity.this, content,
                errorPageListener);
        errorPage.show();
    }

    //Refresh install state views.
    final void refreshState() {
        // Does nothing until plugin data exists, so a resume before the data arrives changes no
        // views.
        if (pluginData == null) {
            return;
        }

        // The result is stored in pluginData, so every isUsed call below sees the same state. An
        // installed plugin shows uninstall; otherwise install is shown.
        boolean installed = PlugInUtils.isInstalled(pluginData);
        pluginData.setUsed(installed);
        findViewById(R.id.btn_install).setVisibility(
                pluginData.isUsed() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_uninstall).setVisibility(
                pluginData.isUsed() ? View.VISIBLE : View.GONE);
        findViewById(R.id.img_state).setSelected(pluginData.isUsed());
        findViewById(R.id.tv_state).setSelected(
                pluginData.isUsed());
        ((TextView) findViewById(R.id.tv_state))
                .setText(pluginData.isUsed() ?
                        R.string.plugin_state_installed : R.string.plugin_state_uninstall);
        // The progress panel is hidden on each refresh and a new DownloadProgressChecker is
        // started. A failure to start the checker is only logged.
        findViewById(R.id.panel_pgb).setVisibility(View.GONE);
        try {
            new DownloadProgressChecker(this).start();
        } catch (Exception e) {
            Logger.error(e);
        }

        if (installAtOnce) {
            // The flag is cleared before posting, so only the first refresh schedules an install,
            // 300 ms later; later refreshes do not.
            installAtOnce = false;
            handler.sendEmptyMessageDelayed(MSG_START_INSTALL, 300);
        }
    }

    //install plugin.
    final void installPlugin() {
        findViewById(R.id.btn_install).setVisibility(View.GONE);
        findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_installing)).setText("");

        switch(pluginData.getType()) {
            case 1:
                // System.mapLibraryName adds the platform prefix and suffix, so on Android a
                // package name abc becomes libabc.so.
                String libName = System.mapLibraryName(pluginData.getPackageName());

                File libFile = new File(ChapterPathResolver.getFilePath(
                        "/download/" + libName, 20971520L));
                // An existing file under the download path is copied by LibCopyThread instead of
                // being downloaded again. Even if starting the copy fails and is logged, the
                // method still returns, and nothing here hides the progress panel.
                if (libFile.exists() && libFile.isFile()) {
                    try {
                        new LibCopyThread(this, libFile, libName).start();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    return;
                }
                break;

            case 3:
                File apkFile = new File(PlugInUtils.getListenApkPath());

                // An APK already at PlugInUtils.getListenApkPath() is installed through
                // ClickGuard.installApk, with no download.
                if (apkFile.exists() && apkFile.isFile()) {
                    ClickGuard.installApk(ApplicationInit.appContext,
                        apkFile.getAbsolutePath());
                    return;
                }
                break;

            default:
                break;
        }

        ((TextView)findViewById(R.id.tv_installing)).setText(R.string.plugin_installing);
        // Other types, and types 1 and 3 with no local file, are downloaded as type 14. The file
        // name joins the label_plugin string and the plugin name with an underscore; for example,
        // label L and name N give L_N.
        DownloadData down = new DownloadData();
        down.setUrl(pluginData.getDownloadUrl());
        down.setFileName(getString(R.string.label_plugin) + "_" + pluginData.getName());
        down.setType(14);
        NdActionDispatcher.download(this, down);
    }

    //Uninstall plugin.
    final void uninstallPlugin() {
        findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
        findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_installing))
                .setText(R.string.plugin_uninstalling);

        // Type 3 goes through the package uninstaller with no done message sent here; type 1
        // deletes the library file and posts MSG_REFRESH_STATE. Other types leave the progress
        // panel showing.
        switch(pluginData.getType()) {
            case 3:
                ((ProgressBar)findViewById(R.id.pgb_installing)).setProgress(100);
                ClickGuard.uninstallPackage(this, pluginData.getPackageName());
                break;

            case 1:
                ((ProgressBar)findViewById(R.id.pgb_installing)).setProgress(100);
                libraryName = System.mapLibraryName(pluginData.getPackageName());
                // libDir is joined to the name without a separator, so it must already end in one.
                File file = new File(PlugInUtils.libDir + libraryName);

                // Progress drops back to 0 only when a file was deleted. MSG_REFRESH_STATE is
                // posted either way, so the buttons follow the new state.
                if (file.exists()) {
                    file.delete();
                    ((ProgressBar)findViewById(R.id.pgb_installing)).setProgress(0);
                }

                SkinManager.getInstance().setViewSkinEnabled(
                        findViewById(R.id.pgb_installing), false);
                handler.sendEmptyMessage(MSG_REFRESH_STATE);
                break;

            default:
                break;
        }
    }

    /**
     * Needs pluginData to be set. For type 3, the file named by getFileName is moved to the listen
     * APK path and installed from there; if that file is missing, nothing happens. Type 1 hands
     * the data to a PlugInUnzipThread, and other types are ignored.
     */
    public void installDownloaded(DownloadData data) {
        switch(pluginData.getType()) {
            case 3:
                File file = new File(data.getFileName());

                if (file.exists() && file.isFile()) {
                    File dest = new File(PlugInUtils.getListenApkPath());
                    file.renameTo(dest);
                    ClickGuard.installApk(ApplicationInit.appContext,
                            dest.getAbsolutePath());
                }
                break;

            case 1:
                new PlugInUnzipThread(this, data).start();
                break;

            default:
                break;
        }
    }
}
