/*
 * Shows the available color schemes as a paged grid of up to four items, each a thumbnail with a
 * sample line in the scheme's text color and the scheme name below it. onCreate requests a custom
 * title, hides the grid behind a progress view and starts a SchemeLoadThread. The schemes array
 * and the four-slot pageSchemes buffer are shared with SchemeAdapter, which copies one page of
 * schemes into that buffer when it is built. Page buttons and grid selection are handled by
 * separate listener objects that receive this activity.
 */
package com.tormelin.setting.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.fenlevel.swreader.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 配色方案管理
 *
 */
public class ColorSchemeManager extends BaseActivity {
	/**
	 * Null until assigned; SchemeAdapter reads its length, so an adapter can only be built once
	 * this holds the schemes.
	 */
	ColorScheme[] schemes = null;
	public class SchemeAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Starts as a full page of four and is lowered when the page runs out of schemes.
		 */
		private int count = 4;

		public SchemeAdapter(final Context context,final int page) {
			this.context = context;
			// Page p covers schemes[p*4] to schemes[p*4+3]; with 10 schemes, page 2 copies indexes
			// 8 and 9 and stops with count 2. Slots past count keep what an earlier page left
			// there, but getCount keeps the grid from reaching them.
			for(int i = 0;i<4;i++){
				if(page*4+i >= schemes.length){
					this.count = i;
					break;
				}
				pageSchemes[i]= schemes[page*4+i];
			}
		}
		@Override
		public int getCount() {
			return this.count;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a scheme; the scheme for a position is
			// pageSchemes[position].
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view tree is built on every call; convertView is not reused.
			LinearLayout layout = new LinearLayout(this.context);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout tempLayout = new LinearLayout(context);
			InputStream is = null;
			// The thumbnail is read from the app assets through the activity's context set in
			// initViews; if opening fails the stream stays null and the error is dropped.
			try {
				is = ColorSchemeManager.this.context.getAssets().open(pageSchemes[position].getThumbnailPath());
			} catch (IOException e) {
			}
			Drawable drawable = Drawable.createFromStream(is, pageSchemes[position].getThumbnailPath());
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			tempLayout.setBackgroundDrawable(drawable);
			// Sizes here are raw pixel values with no density scaling, and 0x11 below is the value
			// of Gravity.CENTER.
			tempLayout.setLayoutParams(new AbsListView.LayoutParams(90, 120));
			tempLayout.setPadding(8, 8, 8, 8);
			tempLayout.setGravity(0x11);
			TextView textView = new TextView(context);
			textView.setText(getString(R.string.app_name));
			textView.setTextColor(pageSchemes[position].getTextColor());
			tempLayout.addView(textView);
			layout.addView(tempLayout, new RelativeLayout.LayoutParams(120, 150));

			textView = new TextView(context);
			textView.setText(pageSchemes[position].getName());
			textView.setWidth(100);
			textView.setPadding(40, 0, 0, 0);
			textView.setTextColor(Color.BLACK);
			layout.addView(textView);

			return layout;
		}
	}

	public static final String schemeDir = "/download/colorscheme/";
	public static final String thumbDir = schemeDir + "schemethumb/";

	int currentPage = 1;
	Context context = null;
	int pageCount = 0;

	/**
	 * Starts at -1, which no grid position takes, so nothing counts as selected at first.
	 */
	int selectedPosition = -1;
	/**
	 * Rewritten by each new SchemeAdapter and read by getView, so only the page of the most
	 * recently built adapter is valid.
	 */
	private ColorScheme[] pageSchemes = new ColorScheme[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The window feature requested above must come before setContentView, which initViews
		// calls.
		initViews();
		loadSchemes();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.left_text)).setText(getString(R.string.colorscheme_label));
		// The custom title layout is set again on each resume, and the padding of its container is
		// then cleared.
		View parent = (View) ((RelativeLayout) findViewById(R.id.custom_title)).getParent();
		parent.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onSkinChanged(boolean isLandscape) {
		super.onSkinChanged(isLandscape);
	}

	/**
	 * Listener fields are created when the activity is constructed, before onCreate, so initViews
	 * can attach them.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new SchemeSelectListener(
			this); Handler handler = new SchemeGridHandler(this);
	private void initViews() {
		this.context = this.getBaseContext();
		setContentView(R.layout.colorscheme_layout);

		// The grid stays hidden and the large progress view shown while the schemes load on the
		// thread started by loadSchemes.
		findViewById(R.id.colorscheme_grid).setVisibility(View.GONE);
		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);

		findViewById(R.id.prev_page).setOnClickListener(prevPageListener);
		findViewById(R.id.next_page).setOnClickListener(nextPageListener);

		((GridView) findViewById(R.id.colorscheme_grid)).setOnItemSelectedListener(itemSelectedListener);
	}

	private void loadSchemes() {
		// Loading runs on a separate thread, so onCreate returns without waiting for the schemes.
		SchemeLoadThread loadThread = new SchemeLoadThread(this);
		loadThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_colorscheme_manager, menu);
		return true;
	}

	/** 上一页 */
	View.OnClickListener prevPageListener = new PreviousPageClickListener(
			this); View.OnClickListener nextPageListener = new NextPageClickListener(
					this); AdapterView.OnItemClickListener itemClickListener = new SchemeItemClickListener(
							this);
}
