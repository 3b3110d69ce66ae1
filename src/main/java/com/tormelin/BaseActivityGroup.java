/*
 * Base group activity that fixes the font scale at 1 on creation and plays slide-in and slide-out
 * transitions against a held screen. It stores the skin version it last applied. On each resume it
 * compares that version with SkinManager, and when they differ it re-skins itself and forwards the
 * change to the current child if it is a BaseActivity.
 */
package com.tormelin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.tormelin.sensor.SkinListener;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ThemeCacheManager;
import com.fenlevel.swreader.R;

public class BaseActivityGroup extends ActivityGroup implements SkinListener
{
	// 描述当前独立皮肤化Activity相关的皮肤标识变量
	private String skinVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 重置字体大小，保证APP显示不受系统大小设置的影响

		resetFontScale();
		enterTransition();
	} 

	protected void enterTransition()
	{
		overridePendingTransition(R.anim.in_from_right, R.anim.hold);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (hasSkinChanged()){
			onSkinChanged(false);
		}
	}

	@Override
	public void onSkinChanged(boolean isInitFactory){
		// refresh presentation style
		refreshSkin();
		SkinManager.getInstance().applySkin(this, false);
		// refresh Activity
		Activity current = getCurrentActivity();
		if (current != null && current instanceof BaseActivity){
			((BaseActivity) current).onSkinChanged(isInitFactory);
		}
	}
	
	public boolean hasSkinChanged(){
		return SkinManager.isSkinChanged(skinVersion);
	}
	
	public void refreshSkin(){
		skinVersion = ThemeCacheManager.getSkinVersion();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		super.finish();
		exitTransition();
	}
	
	protected void exitTransition()
	{
		overridePendingTransition(R.anim.hold, R.anim.out_to_right);
	}
	
	/**
	 * 重置fontScale，保证字体大小不受系统大小设置影响
	 */
	protected final void resetFontScale(){
		// The configuration is copied and its fontScale forced to 1 before updating, e.g. a system
		// scale of 1.3 still renders text at 1.0.
		Resources res  = getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.fontScale=1;  
		res.updateConfiguration(config,res.getDisplayMetrics());
	}
}
