/*
 * Builds the whole screen in code in onCreate and gives the back, page and jump buttons fixed
 * resource ids so bindListeners can find them; every click, long click, scroll change and back
 * press is forwarded to an empty protected hook for subclasses. Subclasses drive the screen
 * through the public setters: setEmptyState switches between list and empty hint, setViewState and
 * hideWaiting show and hide the title-bar spinner, and showPageInfo, updateHeader and updateFooter
 * fill the bars. Of these setters only setEmptyState and setScreen call back into hooks,
 * onContentReady and onModeChanged.
 */
package com.tormelin.common.content;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.fenlevel.swreader.R;

/**
 * 分页目录列表页面的基类（章节目录、压缩包内容等）：顶部标题栏（返回、标题、进度），
 * 中间列表（空列表时显示提示），底部翻页栏（上一页、页码、跳页输入、下一页）。
 * 子类在onCreate中读取参数后调用initData()（或直接initViews()）并通过各on*钩子响应操作。
 */
public class ContentActivity extends BaseActivity {

	public ListView listView;
	/** 底部翻页栏 */
	public View pageBar;
	/** 翻页栏中的“当前页/总页数” */
	public TextView pageLabel;
	/**
	 * Read and cleared by the jump button; the typed text is never checked here.
	 */
	protected EditText pageInput;
	protected TextView titleView;
	protected View emptyView;
	/**
	 * Header and footer start hidden and get no text here; updateHeader and updateFooter only
	 * toggle them.
	 */
	protected TextView headerView;
	protected TextView footerView;
	/**
	 * Indeterminate spinner in the title bar: setViewState(1) shows it, and any other state or
	 * hideWaiting hides it.
	 */
	protected ProgressBar progressBar;

	/**
	 * Starts at -1 so the first onScroll call, even at row 0, reaches onPositionChanged.
	 */
	private int lastFirstVisible = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(buildLayout());
		// Listeners are bound after setContentView because findViewById only finds views in the
		// content already set.
		bindListeners();
	}

	/**
	 * Stacks the title bar, the header, a frame holding list and empty hint on top of each other,
	 * the footer and the page bar; only the frame has height 0 with weight 1, so it takes the
	 * space the bars leave.
	 */
	private View buildLayout() {
		Context context = this;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		// 标题栏
		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(context);
		back.setId(R.id.common_back);
		back.setText(R.string.common_button_return);
		top.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView = new TextView(context);
		titleView.setId(R.id.name_label);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		// 标题为书名（参数bookName），没有时用页面标题
		String bookName = getIntent() != null ? getIntent().getStringExtra("bookName") : null;
		titleView.setText(bookName != null ? bookName : getTitle());
		// Width 0 with weight 1 lets the title fill the space between the back button and the
		// views to its right.
		top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		progressBar = new ProgressBar(context);
		progressBar.setId(R.id.bar);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		top.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Both right views start gone and empty; subclasses reach them by their ids.
		TextView right = new TextView(context);
		right.setId(R.id.right_view);
		right.setVisibility(View.GONE);
		top.addView(right);
		TextView right2 = new TextView(context);
		right2.setId(R.id.right_view2);
		right2.setVisibility(View.GONE);
		top.addView(right2);
		root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(View.GONE);
		root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 列表与空列表提示
		FrameLayout middle = new FrameLayout(context);
		listView = new ListView(context);
		// The framework list and empty ids are set, but the list is not linked with setEmptyView;
		// setEmptyState swaps the two by hand.
		listView.setId(android.R.id.list);
		middle.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView empty = new TextView(context);
		empty.setId(android.R.id.empty);
		empty.setGravity(Gravity.CENTER);
		empty.setText(R.string.no_chapter);
		empty.setVisibility(View.GONE);
		emptyView = empty;
		middle.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(middle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setVisibility(View.GONE);
		root.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 翻页栏
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setId(R.id.btn_pre_page);
		prev.setText("<");
		bar.addView(prev);
		pageLabel = new TextView(context);
		pageLabel.setGravity(Gravity.CENTER);
		bar.addView(pageLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		pageInput = new EditText(context);
		// Number input narrows the keyboard, yet onJumpToPage still gets the raw text, which may
		// be empty.
		pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pageInput.setSingleLine(true);
		pageInput.setEms(3);
		bar.addView(pageInput);
		Button jump = new Button(context);
		jump.setId(R.id.btn_jump);
		jump.setText(R.string.common_btn_confirm);
		bar.addView(jump);
		Button next = new Button(context);
		next.setId(R.id.btn_next_page);
		next.setText(">");
		bar.addView(next);
		pageBar = bar;
		// Nothing in this class shows the page bar again; a subclass has to make it visible.
		pageBar.setVisibility(View.GONE);
		root.addView(pageBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private void bindListeners() {
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});
		findViewById(R.id.btn_pre_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrevPage(v);
			}
		});
		findViewById(R.id.btn_next_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextPage(v);
			}
		});
		findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is taken before the field is cleared, and the keyboard is closed before
				// the hook runs, so an empty jump still reaches onJumpToPage as an empty string.
				String text = pageInput.getText().toString().trim();
				pageInput.setText("");
				hideInput();
				onJumpToPage(text);
			}
		});
		// The empty hint doubles as a retry button.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onContentItemClick(parent, view, position, id);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onContentItemLongClick(parent, view, position, id);
				// Returning true consumes the long press, so the list does not also treat it as a
				// click.
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onListScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// onScroll fires many times per row; only a change of the first visible row is
				// reported, e.g. first rows 3, 3, 4 give hooks for 3 and 4.
				if (firstVisibleItem != lastFirstVisible) {
					lastFirstVisible = firstVisibleItem;
					onPositionChanged(firstVisibleItem);
				}
			}
		});
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Closes the keyboard for the window that holds the page input.
			imm.hideSoftInputFromWindow(pageInput.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press goes to onBackKey; key repeats, other keys and a false result
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && onBackKey()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 等待结束时标题栏中的加载进度一并隐藏
	 */
	@Override
	public void hideWaiting() {
		super.hideWaiting();
		if (progressBar != null) {
			// Changed through runOnUiThread, so this override may be called from any thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	// ------------------------------------------------------------ 子类调用

	/**
	 * 显示“当前页/总页数”
	 */
	public void showPageInfo(int page, int pageCount) {
		if (pageLabel != null) {
			// No bounds check: page 3 of 12 shows "3/12", and page 0 of 0 shows "0/0".
			pageLabel.setText(page + "/" + pageCount);
		}
	}

	/**
	 * 列表头部提示：0隐藏，其他值显示
	 */
	public void updateHeader(int state) {
		if (headerView != null) {
			headerView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 列表底部提示：0隐藏，其他值显示
	 */
	public void updateFooter(int state) {
		if (footerView != null) {
			footerView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 0显示列表（内容就绪），1显示“无内容”提示
	 */
	public void setEmptyState(int state) {
		// Only 0 shows the list; any other value shows the hint. onContentReady fires on each call
		// with 0, even when the list was already shown.
		if (state == 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			onContentReady();
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 0为普通状态，1为列表已显示、内容仍在加载（标题栏显示加载进度，hideWaiting时隐藏）
	 */
	public void setViewState(int state) {
		if (progressBar != null) {
			// Only state 1 shows the spinner; 0 or any other value hides it.
			progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 屏幕模式：1全屏，其他值非全屏
	 * 
	 * @param relayout 是否立即重新布局
	 */
	public void setScreen(int mode, boolean relayout) {
		// FLAG_FULLSCREEN hides the status bar; every mode but 1 clears it, and onModeChanged is
		// called whether or not the flag changed.
		if (mode == 1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (relayout) {
			getWindow().getDecorView().requestLayout();
		}
		onModeChanged(mode);
	}

	// ------------------------------------------------------------ 子类覆盖的钩子

	/**
	 * 初始化视图（由initData调用）
	 */
	protected void initViews() {
	}

	/**
	 * 开始载入内容
	 */
	protected void initData() {
		// A subclass overriding initData must call super or initViews itself, or initViews never
		// runs.
		initViews();
	}

	/**
	 * 列表中是否已有内容
	 */
	protected boolean hasContent() {
		ListAdapter adapter = listView != null ? listView.getAdapter() : null;
		// A missing list, a missing adapter and an adapter with 0 items all count as no content.
		return adapter != null && adapter.getCount() > 0;
	}

	/**
	 * 标题栏返回按钮
	 */
	protected void onClose() {
	}

	/**
	 * 返回键；返回true表示已处理
	 */
	protected boolean onBackKey() {
		// The default false leaves the back key to super.onKeyDown.
		return false;
	}

	protected void onPrevPage(View view) {
	}

	protected void onNextPage(View view) {
	}

	/**
	 * 跳页输入（用户输入的原文，可能为空）
	 */
	protected void onJumpToPage(String input) {
	}

	protected void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void onContentItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void onListScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 列表第一个可见行变化
	 */
	protected void onPositionChanged(int firstVisible) {
	}

	/**
	 * 屏幕模式变化（setScreen）
	 */
	protected void onModeChanged(int mode) {
	}

	/**
	 * 列表内容就绪（setEmptyState(0)）
	 */
	protected void onContentReady() {
	}

	/**
	 * 点击“无内容”提示重新载入
	 */
	protected void onRefresh() {
	}

	/**
	 * 本书的标识参数（type、bookName、bookID、url、chapterIndex、chapterName）
	 */
	protected Bundle createNoteBundle() {
		// Both bundle defaults return null; subclasses that have a book override them.
		return null;
	}

	/**
	 * 同createNoteBundle，缺少文件路径时以booknoteids代替书名
	 */
	protected Bundle createNoteGatherBundle() {
		return null;
	}
}
