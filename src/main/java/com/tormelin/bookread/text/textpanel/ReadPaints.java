/*
 * Builds the paints and padding boxes used by the page painters. Each call reads colours, the
 * status mode and dimension resources afresh from the settings and app context. Every call
 * therefore returns a new object that reflects the current settings.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.ApplicationInit;
import com.tormelin.common.PaddingRect;
import com.tormelin.common.view.Margins;
import com.tormelin.util.ClickGuard;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

public class ReadPaints {
	public static boolean isLayoutEnabled() {
		// The status layout counts as on only when the status info mode equals 1. Every other
		// value turns it off.
		return SettingManager.getInstance().getStatusInfoMode() == 1? true : false;
	}
	
	public static Paint createTextPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setColor(SettingManager.getInstance().getTextColor());

		paint.setTextSize(ApplicationInit.appContext.getResources().getDimension(
				R.dimen.read_ui_real_textsize));
		return paint;
	}
	
	public static Paint createDecorPaint() {
		Paint paint = new Paint();
		paint.setColor(SettingManager.getInstance().getLineColor());
		return paint;
	}

	public static Margins createPadding() {
		// Adding 0.5 before the int cast rounds a positive dimension to the nearest pixel, for
		// example 12.6 to 13.
		int lr = (int) (0.5f + ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_padding_lr));
		int tb = (int) (0.5f + ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_padding_tb));
		return new Margins(lr, tb, lr, tb);
	}
	
	public static Margins createDetailPadding() {
		Margins w_padding = ReadPaints.createPadding();
		Rect readPadding = PaddingRect.getReadPadding();
		
		// The detail padding pulls its left edge in by the read padding's left value and extends
		// the right edge by 4 dp.
		w_padding.left = w_padding.left - readPadding.left ;
		w_padding.right += ClickGuard.dipToPx(4.0f);
		
		return w_padding;
	}

	public static Margins createChapterPadding() {
		int lr = (int) (0.5f + ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_padding_lr));
		int tb = (int) (0.5f + ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_padding_tb));
		// The chapter padding has no bottom inset. Only the top uses the chapter name padding
		// dimension.
		return new Margins(lr, tb, lr, 0);
	}
	
	public static Margins createChapterNamePadding() {
		Margins w_padding = ReadPaints.createChapterPadding();
		Rect readPadding = PaddingRect.getReadPadding();
		
		w_padding.left = w_padding.left - readPadding.left ;
		w_padding.right += ClickGuard.dipToPx(4.0f);
		
		return w_padding;
	}
}
