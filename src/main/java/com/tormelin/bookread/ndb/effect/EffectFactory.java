/*
 * Maps an effect id to a new PageEffect and to the EffectFrame subtype that effect reads, reusing
 * MODE_DEFAULT and the DIR_ constants as ids; getEffectIds and getEffectNames return five-entry
 * lists in the same order as the create cases.
 */
package com.tormelin.bookread.ndb.effect;

import android.content.Context;

import com.tormelin.bookread.ndb.effect.curl.CurlShadowState;
import com.tormelin.bookread.ndb.effect.curl2.PageCurlEffect;
import com.tormelin.bookread.ndb.effect.curl2.PageCurlParams;
import com.tormelin.bookread.ndb.effect.transition.FadeEffect;
import com.tormelin.bookread.ndb.effect.transition.InstantEffect;
import com.tormelin.bookread.ndb.effect.transition.SlideEffect;
import com.fenlevel.swreader.R;

public class EffectFactory {
	/**
	 * The strings are read from resources at call time, so they follow the context's current
	 * locale.
	 */
	public static String[] getEffectNames(Context context){
		final int[] arrId = { 
			R.string.effect_no, 
			R.string.effect_page, 
			R.string.effect_move, 
			R.string.effect_alpha, 
			R.string.effect_iphone };
		String[] strArr = new String[arrId.length];
		for (int i = 0; i < arrId.length; i++) {
			strArr[i] = context.getString(arrId[i]);
		}
		return strArr;
	}
	
	public static int[] getEffectIds(){
		return new int[]{
				PageEffect.MODE_DEFAULT,
				PageEffect.DIR_LEFT,
				PageEffect.DIR_RIGHT,
				PageEffect.DIR_UP,
				PageEffect.DIR_DOWN
		};
	}
	
	/**
	 * Any id outside the five cases returns null without touching the callback, and DIR_DOWN
	 * builds the curl-package effect rather than the curl2 one.
	 */
	public static PageEffect create(int id, PageEffect.EffectCallback callback){
		PageEffect effect = null;
		switch (id) {
		case PageEffect.MODE_DEFAULT:
			effect = new InstantEffect();
			break;
		case PageEffect.DIR_LEFT:
			effect = new PageCurlEffect();
			break;
		case PageEffect.DIR_RIGHT:
			effect = new SlideEffect();
			break;
		case PageEffect.DIR_UP:
			effect = new FadeEffect();
			break;
		case PageEffect.DIR_DOWN:
			effect = new com.tormelin.bookread.ndb.effect.curl.PageCurlEffect(6,8);
			break;
		}
		if (effect == null) {
			return null;
		}
		effect.setCallback(callback);
		return effect;

	}
	
	/**
	 * Unlike create, any other id still gets a plain EffectFrame, so a null here can't be used to
	 * detect an unknown id.
	 */
	public static EffectFrame createParams(int id){
		EffectFrame data = null;
		switch (id) {
		case PageEffect.DIR_LEFT:
			data = new PageCurlParams();
			break;
		case PageEffect.DIR_DOWN:
			data = new CurlShadowState();
			break;
		default:
			data = new EffectFrame();
			break;
		}
		return data;
	}
}
