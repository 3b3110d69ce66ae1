/*
 * Builds the about screen from the about layout: a title label, an update row and a check-update
 * button, a version label, a back button and a version panel. The update row's visibility comes
 * from AppConfig, and one AppConfig edition swaps the logo and homepage for an alternative about
 * block. When a device id is present, the installed version name is shown and the update button is
 * wired to CheckUpdateListener. A result with request code 1 opens the returned download address
 * in a viewer. While isWaiting() reports true, the back key is swallowed.
 */
package com.tormelin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevel.swreader.R;

/**
 * 关于应用页面
 * 
 */
public class AboutActivity extends BaseActivity
{
	public static final int FIRST_REQUEST_CODE = 2311;
	public static final int SECOND_REQUEST_CODE = 2341;
	public static final String EMPTY_TEXT = "";

	// 资源回收类
	com.tormelin.resource.ResourceReleaser resourceReleaser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 引入视图
		setContentView(R.layout.about);

		TextView name = ((TextView) findViewById(R.id.name_label));
		name.setText(R.string.about);
		// One visibility value from AppConfig drives both the line_1 row and, later, the
		// check-update button, so they show or hide together.
		int updateVisibility = AppConfig.getInstance().getUpdateVisibility();
		LinearLayout ll = (LinearLayout) findViewById(R.id.line_1);
		ll.setVisibility(updateVisibility);
		if (AppConfig.getInstance().isDxbEdition())
		{
			findViewById(R.id.about_logo).setVisibility(View.GONE);
			findViewById(R.id.dxb_about).setVisibility(View.VISIBLE);
			findViewById(R.id.homepage).setVisibility(View.GONE);
		}

		View updateView = findViewById(R.id.check_update_button);
		// With an empty device id both the button and its row are forced to GONE, overriding the
		// AppConfig value set above; the version label is then left unfilled.
		if (ApplicationInit.deviceId.equalsIgnoreCase(""))
		{
			updateView.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		}
		else
		{
			PackageManager pm = this.getPackageManager();
			try
			{
				// A NameNotFoundException only leaves the version label empty; the rest of the
				// setup still runs.
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
				String appVersion = pi.versionName;
				TextView tvAppVersion = (TextView) findViewById(R.id.tv_version);
				tvAppVersion.setText(appVersion);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			updateView.setVisibility(updateVisibility);
			updateView.setOnClickListener(new CheckUpdateListener(this));
		}

		View mBackView = findViewById(R.id.common_back);
		mBackView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		mBackView.setOnClickListener(new BackClickListener(this));
		
		findViewById(R.id.panel_version).setOnClickListener(new VersionClickListener(this));
		
		int height = getResources().getDisplayMetrics().heightPixels;
		// 高分辨率屏幕上加大客服电话的上边距
		if (height > 854)
		{
			View tel = findViewById(R.id.customer_service_tel);
			int pt = tel.getPaddingTop();
			tel.setPadding(tel.getPaddingLeft(), (int) (pt * 1.5),
					tel.getPaddingRight(), tel.getPaddingBottom());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(resourceReleaser != null){
			resourceReleaser.release();
		}
	}

	@Override
	public void onSkinChanged(boolean isNightMode)
	{
		super.onSkinChanged(isNightMode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			// Request code 1 with RESULT_OK expects a lastVersionUrl string in the extras.
			// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack.
			if (resultCode == RESULT_OK)
			{
				Uri uri = Uri.parse(data.getExtras().getString("lastVersionUrl"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(it);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the screen cannot be left while it is waiting.
		if (keyCode == KeyEvent.KEYCODE_BACK && isWaiting())
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
