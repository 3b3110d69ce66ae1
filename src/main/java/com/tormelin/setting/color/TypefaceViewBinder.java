/*
 * Binds a TypefaceEntity to one row of the typeface list: the name or preview image, the size
 * line, the price area and the use, install and progress controls. bindView runs these steps in
 * that order. Every branch sets visibility explicitly because rows are recycled between entries.
 * Which controls appear depends on the entry's category and weight, the values TypefaceManager
 * assigns when it builds the list. Network previews are cached as PNG files for three days and
 * downloaded in the background when missing or stale, and a PreviewImageHandler swaps the image in
 * afterwards.
 */
package com.tormelin.setting.color;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.tormelin.setting.SettingManager;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.io.File;

public class TypefaceViewBinder
{
	/**
	 * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, computed in int arithmetic and still far below the
	 * int limit.
	 */
	public static final long PREVIEW_EXPIRE_MILLIS = 3 * 24 * 60 * 60 * 1000; // 3天

	/**
	 * Created lazily with double-checked locking in getInstance; the adapter shares this single
	 * binder.
	 */
	private static TypefaceViewBinder instance;

	private int screenDensity;

	private TypefaceViewBinder()
	{
		screenDensity = ApplicationInit.appContext.getResources()
				.getDisplayMetrics().densityDpi;
	}

	public static TypefaceViewBinder getInstance()
	{
		if (instance == null)
		{
			synchronized (TypefaceViewBinder.class)
			{
				if (instance == null)
				{
					instance = new TypefaceViewBinder();
				}
			}
		}
		return instance;
	}

	public void bindView(View view, TypefaceEntity entity,
			View.OnClickListener itemClickListener)
	{
		// A null entity leaves the row exactly as the recycled view had it.
		if (entity == null)
			return;

		TextView nameView = (TextView) view.findViewById(R.id.typeface_name);
		ImageView imgView = (ImageView) view
				.findViewById(R.id.typeface_name_image);
		bindPreview(nameView, imgView, entity);


		TextView sizeView = (TextView) view.findViewById(R.id.typeface_size);
		bindSize(sizeView, entity);

		TextView priceView = (TextView) view.findViewById(R.id.typeface_price);
		TextView otherView = (TextView) view.findViewById(R.id.typeface_other);
		View coinView = view.findViewById(R.id.img_panda_coin);
		bindOther(otherView, priceView, coinView, entity);

		bindActions(view, entity, itemClickListener);
	}

	private Typeface loadTypeface(TypefaceEntity entity)
	{
		// Entries of category 1 (local files) and 2 (server pages) load by file name. Any other
		// category, such as the built-in entry's 0, yields null.
		Typeface typeface = null;
		if (null != entity)
		{
			switch (entity.getCategory())
			{
			// 本地渲染
			case 1:
				typeface = TypefaceManager.getTypeface(entity
						.getFileName());
				break;

			case 2:
				typeface = TypefaceManager.getTypeface(entity.getFileName());
				break;
			}
		}

		return typeface;
	}
	
	private void bindPreview(TextView nameView, ImageView imageView, TypefaceEntity entity)
	{
		// Entries that do not come from server pages show their name drawn in their own font.
		if (entity.getCategory() != 2)
		{
			imageView.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(entity.getFileName());
			nameView.setTypeface(loadTypeface(entity));
		}
		else if (!isSingleFileName(entity.getFileName()))
		{
			// A network name that contains a directory part is shown as plain text instead of a
			// preview image.
			imageView.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(entity.getFileName());
		}
		else
		{
			// The cached preview lives at a temp path built from the file name. It is reused only
			// if it is a non-empty regular file modified within the last three days.
			final String imgPath = StoragePath.getTempFilePath("/temp/font/list/" + entity.getFileName() + ".png", 20 * 1024 * 1024);
			File file = new File(imgPath);
			if (file.exists() && file.isFile() && file.length() > 0 && System.currentTimeMillis() - file.lastModified() <= PREVIEW_EXPIRE_MILLIS)
			{
				nameView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				BitmapDrawable drawable = new BitmapDrawable(file.getAbsolutePath());
				drawable.setTargetDensity(ApplicationInit.appContext.getResources().getDisplayMetrics());	
				ImageOptions options = BitmapUtil.getImageSize(file.getAbsolutePath());
				
				imageView.getLayoutParams().width = ClickGuard.dipToPx(options.width);
				imageView.getLayoutParams().height = ClickGuard.dipToPx(options.height);
				imageView.setImageDrawable(drawable);
			}
			else
			{
				// A stale or empty file, or a directory occupying that path, is removed before the
				// image is downloaded again.
				if (file.isDirectory())
				{
					File[] subfiles = file.listFiles();
					for (int i = 0; i < subfiles.length; i++)
					{
						subfiles[i].delete();
					}
					file.delete();
				}
				else if (file.isFile())
				{
					file.delete();
				}

				imageView.setVisibility(View.GONE);
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(entity.getFileName());
				
				// The handler is created on the calling thread, so its handleMessage runs there
				// once the download thread has the image; until then the name text is shown.
				PreviewImageHandler handler = new PreviewImageHandler(this, file, nameView, imageView);
				new PreviewDownloadThread(this, entity, imgPath, handler, file).start();
			}
		}
	}
	
	private static boolean isSingleFileName(String name)
	{
		// This returns true for null or for a name with no path part: 'Kai' passes, while 'a/Kai'
		// fails because File.getName gives 'Kai'.
		return name == null || name.equals(new File(name).getName());
	}

	private void bindSize(TextView sizeView, TypefaceEntity entity)
	{
		// Free network entries (category 2, weight 1) show their size, other weight 1 entries hide
		// it, and every other weight shows it.
		int flag = entity.getWeight();
		if (entity.getCategory() == 2
				&& flag == 1)
		{
			bindSizeText(sizeView, entity);
		}
		else if (flag == 1)
		{
			sizeView.setVisibility(View.GONE);
		}
		else
		{
			bindSizeText(sizeView, entity);
		}
	}
	
	private void bindSizeText(TextView sizeView, TypefaceEntity entity)
	{
		String desc = entity.getSummary();
		// An empty summary hides the line instead of showing the label with an empty value.
		if (!TextUtils.isEmpty(desc))
		{
			sizeView.setVisibility(View.VISIBLE);
			sizeView.setText(ApplicationInit.appContext.getString(R.string.typeface_size, desc));
		}
		else
		{
			sizeView.setVisibility(View.GONE);
		}
	}
	
	private void bindOther(TextView otherView, TextView priceView, View coinView, TypefaceEntity entity)
	{
		// These branches mirror bindSize. Free network entries keep an empty but visible price.
		// Weights with bit 4 set hide the price and the coin. Other weight 1 entries hide both.
		// Any remaining weight, such as 8, shows the coin and the price text. The extra text is
		// cleared in every case.
		int flag = entity.getWeight();

		if (entity.getCategory() == 2
				&& flag == 1)
		{
			otherView.setText("");
			priceView.setText("");
			coinView.setVisibility(View.GONE);
			priceView.setVisibility(View.VISIBLE);
		}
		else if ((flag & 4) == 4)
		{
			otherView.setText("");
			coinView.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
		}
		else if (flag == 1)
		{
			otherView.setText("");
			priceView.setVisibility(View.GONE);
			coinView.setVisibility(View.GONE);
		}
		else
		{
			otherView.setText("");
			coinView.setVisibility(View.VISIBLE);
			priceView.setVisibility(View.VISIBLE);
			priceView.setText(entity.getPrice());
		}
	}
	
	private void bindActions(View view, TypefaceEntity entity, View.OnClickListener itemClickListener)
	{
		// Both buttons share the caller's listener and carry the entity as their tag, so one
		// listener serves both and reads the entity from the tag.
		RadioButton btnUse = (RadioButton) view
				.findViewById(R.id.btn_typeface_use_radio);
		btnUse.setOnClickListener(itemClickListener);
		btnUse.setTag(entity);
		SkinManager.getInstance().applySkin(btnUse, false);

		Button btnInstall = (Button) view
				.findViewById(R.id.btn_typeface_install);
		btnInstall.setOnClickListener(itemClickListener);
		btnInstall.setTag(entity);
		SkinManager.getInstance().applySkin(btnInstall, false);

		SettingManager settings = SettingManager.getInstance();
		btnUse.setVisibility(View.VISIBLE);
		// The radio is checked when the entry's file name equals the current font setting.
		if (entity.getFileName().equals(settings.getFontName()))
			btnUse.setChecked(true);
		else
			btnUse.setChecked(false);

		LinearLayout panelRight = (LinearLayout) view
				.findViewById(R.id.panel_right);
		panelRight.setTag(entity);
		// The panel's listener is cleared first, because only the weight 1 non-network branch sets
		// it again on this possibly recycled view.
		panelRight.setOnClickListener(null);

		final int flag = entity.getWeight();
		if (entity.getCategory() == 2
				&& flag == 1)
		{
			// Free network entries show the progress panel while a download is shown, and the
			// install button otherwise; the use radio stays hidden.
			if (!bindProgress(view, entity, itemClickListener))
			{
				btnInstall.setVisibility(View.VISIBLE);
				view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);
			}
			btnUse.setVisibility(View.GONE);
		}
		else if ((flag & 4) == 4)
		{
			if (!bindProgress(view, entity, itemClickListener))
			{
				btnInstall.setVisibility(View.VISIBLE);
				view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);
			}
			btnUse.setVisibility(View.GONE);
		}
		else if (flag == 1)
		{
			// Weight 1 entries outside category 2 are selectable: install and progress stay
			// hidden, and the whole right panel also takes the click listener.
			btnInstall.setVisibility(View.GONE);

			btnUse.setVisibility(View.VISIBLE);

			view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);
			if (entity.getFileName().equals(settings.getFontName()))
				btnUse.setChecked(true);
			else
				btnUse.setChecked(false);

			panelRight.setOnClickListener(itemClickListener);
		}
		else
		{
			// Any other weight, such as 8, follows the same rule: progress panel or install
			// button.
			if (!bindProgress(view, entity, itemClickListener))
			{
				btnInstall.setVisibility(View.VISIBLE);
				view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);
			}
			btnUse.setVisibility(View.GONE);
		}
	}
	
	private boolean bindProgress(View view, TypefaceEntity entity,
			View.OnClickListener itemClickListener)
	{
		// Returns false and leaves the panel hidden when progress is -1 or 2; the caller then
		// shows the install button.
		view.findViewById(R.id.panel_pgb).setVisibility(View.GONE);
		if (entity.getProgress() == -1
				|| entity.getProgress() == 2
				|| entity.getProgress() == -1)
		{
			return false;
		}
		else
		{
			view.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			view.findViewById(R.id.panel_pgb).setOnClickListener(
					itemClickListener);
			view.findViewById(R.id.panel_pgb).setTag(entity);
			view.findViewById(R.id.btn_typeface_install).setVisibility(
					View.GONE);
			view.findViewById(R.id.btn_typeface_use_radio).setVisibility(
					View.GONE);
			ProgressBar pgb = (ProgressBar) view
					.findViewById(R.id.typeface_install_pgb);
			
			SkinManager.getInstance().applyProgressSkin(pgb, false);
			// The bar's value comes from getDownloadStatus, which refreshTypefaceList keeps at the
			// larger of its old value and the download record's state.
			pgb.setProgress(entity.getDownloadStatus());

			// Logged-out users see no price, coin or extra text while the progress panel is shown.
			boolean isLogin = SessionManager.isLoggedIn();
			if (!isLogin)
			{
				view.findViewById(R.id.typeface_price).setVisibility(View.GONE);
				view.findViewById(R.id.img_panda_coin).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.typeface_other)).setText("");
			}
			return true;
		}
	}
}
