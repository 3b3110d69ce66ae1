/*
 * Shows a book's name, its author when known, and a read button built in code. The name comes from
 * BookInfo, or else from the file name of the shelf path. The read button is enabled only when
 * BookInfo has an online href; pressing it returns RESULT_READ with read_url and the path, then
 * closes the activity.
 */
package com.tormelin.bookshelf.synopsis;

import java.io.File;
import java.io.Serializable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.format.BookInfo;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

/**
 * 书籍简介：显示书名与作者。点“阅读”返回结果码 1 与在线阅读地址 read_url。
 * 启动参数：ndlfile（书籍信息 BookInfo），internal_bookpath（书架上的链接文件，可为空）。
 */
public class SynopsisActivity extends BaseActivity {
	public static final String EXTRA_BOOK_INFO = "ndlfile";
	public static final String EXTRA_BOOK_PATH = "internal_bookpath";
	public static final int RESULT_READ = 1;

	private BookInfo bookInfo;
	private String bookPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable info = getIntent().getSerializableExtra(EXTRA_BOOK_INFO);
		// A missing extra or one of another type leaves bookInfo null; the screen then shows only
		// a name and a disabled button.
		if (info instanceof BookInfo) {
			bookInfo = (BookInfo) info;
		}
		bookPath = getIntent().getStringExtra(EXTRA_BOOK_PATH);
		setContentView(createContentView());
		// The skin is applied after setContentView, so the views it styles already exist.
		SkinManager.getInstance().applySkin(this, false);
	}

	private View createContentView() {
		// 16 dp of padding: density 2 gives 32 px around the panel and 16 px above and below the
		// author.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout panel = new LinearLayout(this);
		panel.setId(R.id.panel_contain);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setPadding(pad, pad, pad, pad);

		TextView name = new TextView(this);
		name.setId(R.id.name);
		name.setTextSize(20);
		name.setText(getBookName());
		panel.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The author row is added only when an author is present.
		if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getAuthor())) {
			TextView author = new TextView(this);
			author.setId(R.id.author);
			author.setText(bookInfo.getAuthor());
			author.setPadding(0, pad / 2, 0, pad / 2);
			panel.addView(author, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		Button read = new Button(this);
		read.setId(R.id.btn_ok);
		read.setText(R.string.common_btn_confirm);
		// Disabled without an href, so returnRead only runs with a non-null bookInfo.
		read.setEnabled(bookInfo != null && !TextUtils.isEmpty(bookInfo.getReadOnlineHref()));
		read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnRead();
			}
		});
		panel.addView(read, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return panel;
	}

	private String getBookName() {
		// Example: no book name and path ".../books/abc.ndl" show "abc.ndl"; with neither, the
		// title is empty.
		if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getBookName())) {
			return bookInfo.getBookName();
		}
		if (!TextUtils.isEmpty(bookPath)) {
			return new File(bookPath).getName();
		}
		return "";
	}

	/**
	 * 在线阅读
	 */
	private void returnRead() {
		Intent data = new Intent();
		data.putExtra("read_url", bookInfo.getReadOnlineHref());
		// The shelf path goes back with the URL and may be null.
		data.putExtra(EXTRA_BOOK_PATH, bookPath);
		setResult(RESULT_READ, data);
		finish();
	}
}
