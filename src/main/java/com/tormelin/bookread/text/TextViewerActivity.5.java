package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.bookread.ndb.online.OnlineLoader;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TimeBatteryReceiver;
import com.tormelin.bookshelf.BookItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;

public class TextViewerActivity extends ViewerActivity {
   public static final String KEY_CHAPTER_INDEX = "chapterIndex";
   public static final int PAGE_STEP = 6;
   public static final int REQUEST_CODE_RESULT = 123321;
   public static final int REQUEST_CODE_MENU = 109;
   public static final int REQUEST_CODE_CHAPTER = 116;

   Resources resources;
   SettingManager settings;
   TextDraw textDraw = null;

   int minCount = 3;
   int lineSpacing = 30;
   // true when the adjacent chapter to load is the next one, false for the previous one
   boolean bookmarkPending = false;

   StatePanelView statePanel;
   StateBannerView stateBanner;

   /**
    * volatile makes a write to this field from another thread visible here.
    */
   volatile boolean autoScrollStopped = false;
   View bottomMenu = null;
   View flingExitView = null;
   File infoFile = null;
   private View headHintBar = null;
   private View endHintBar = null;
   private String adjacentFileName = null;
   boolean isDownloading = false;

   private boolean isFromRabbitMq = false;
   private float lastPercent;
   private String bookLinkTitle;

   private TimeBatteryReceiver.Listener pageChangeListener2 = new StatusBarUpdater(this);

   private View.OnClickListener backClickListener = new BackClickListener(this);
   private View.OnClickListener backClickListener2 = new BackClickListener2(this);
   Handler uiHandler = new UiHandler(this);

   DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(this);

   private View.OnClickListener listenClickListener = new BookmarkClickListener(this);

   private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);

   private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new ProgressSeekBarListener(this);
   Handler progressHandler = new ProgressHandler(this);
   TextWatcher inputWatcher = new InputWatcher(this);
   private View.OnClickListener panelClickListener = new PanelClickListener(this);
   public Handler mainHandler = new MainHandler(this);
   Handler loadHandler = new LoadHandler(this);

   private void updateJumpPanel(int dir) {
      // Any exception thrown anywhere in this method, including from getExtras() or a null view,
      // is logged at the catch below and swallowed. The panel may then be left half-filled.
      try {
         boolean loadChapter = false;
         if (flingExitView.getVisibility() == View.VISIBLE) {
            hideFlingExitView();
         }
         if (bottomMenu.getVisibility() == View.VISIBLE) {
            hideProgressPanel();
         }
         // isDownloading is the guard against re-entry. It is set just below and cleared only by
         // clearJumpAndRefresh, which runs on the next-chapter paths. After a previous-chapter
         // panel is shown, the flag stays true and further calls do nothing until it is reset.
         if (isPanelVisible() == false && isDownloading == false) {
            // When auto-scroll has stopped at the end, reaching it again goes straight to the next
            // chapter. No panel is shown, and the method returns before isDownloading is set.
            if (autoScrollStopped && dir == 1) {
               setAutoScrollEnabled(false);
               navigateNext(true, false, 0, true, false);
               return;
            }

            isDownloading = true;
            // There are three branches. Local files other than archives take the first path,
            // .zip/.rar archives walk filePathList, and isNdb1Online books take their titles from
            // intent extras.
            if (!isNdb1Online) {
               if (!isFileType(".zip") && !isFileType(".rar")) {
                  if (dir == 1) {
                     if (isOnlineNovel()) {
                        if (onlineUtil != null) {
                           // For online novels the progress bars are forced to 100% only when
                           // chapterIndex is at or beyond onlineUtil.j() - 1. All other files are
                           // forced to 100% whenever the end is reached.
                           if (chapterIndex >= onlineUtil.j() - 1) {
                              if (statePanel != null) {
                                 statePanel.setPercent(1.0f);
                              }
                              if (stateBanner != null) {
                                 stateBanner.setPercent(1.0f);
                              }
                           }
                        }
                     } else {
                        if (statePanel != null) {
                           statePanel.setPercent(1.0f);
                        }
                        if (stateBanner != null) {
                           stateBanner.setPercent(1.0f);
                        }
                     }

                     Logger.c("show Jump_end");

                     // Only .ndb and .ndz hide di_end2. Every other type, .txt included, shows it.
                     if (isFileType(".txt")) {
                        findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                     } else if (isFileType(".ndb") || isFileType(".ndz")) {
                        findViewById(R.id.di_end2).setVisibility(View.GONE);
                     } else {
                        findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                     }

                     if (fromSource != null && fromSource.equals("RARBrowser")) {
                        findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.jumplabel_end)).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(resources.getString(R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(resources.getString(R.string.common_button_return));
                     } else if (isOnlineNovel() && (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))))) {
                        // A non-empty result is shown as the target label as it is. Only a null or
                        // empty result falls through to the network lookup.
                        String chapterTitle = getCachedFilePath(onlineTag, chapterIndex + 1);
                        if (chapterTitle == null || chapterTitle.equals("")) {
                           if (isNetworkAvailable()) {
                              // Online titles are grouped 20 to a page. The page number and the
                              // slot within the page both come from the next chapter's index. For
                              // example, chapterIndex 19 gives next index 20, which is page
                              // 20/20+1 = 2, slot 20%20 = 0.
                              int pageNumber = (chapterIndex + 1) / 20 + 1;
                              if (onlineUtil != null) {
                                 // A load is requested only when onlineUtil is null or
                                 // onlineUtil.d() differs from the computed page. This avoids
                                 // re-requesting a page already equal to pageNumber.
                                 if (onlineUtil.d() != pageNumber) {
                                    loadOnlineChapter(-2, false, true, false, isTextReady(), false);
                                 }
                              } else {
                                 loadOnlineChapter(-2, false, true, false, isTextReady(), false);
                              }
                              if (chapterIndex + 1 > onlineUtil.j() - 1) {
                                 ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                              } else if (onlineTitles != null && !onlineTitles.isEmpty()) {
                                 int nextIndexInPagecount = (chapterIndex + 1) % 20;
                                 // A slot past the end of onlineTitles shows "none" rather than
                                 // indexing out of range. For example, with 12 titles, slot 15
                                 // shows "none".
                                 if (nextIndexInPagecount <= onlineTitles.size() - 1) {
                                    chapterTitle = onlineTitles.get(nextIndexInPagecount);
                                    ((TextView) findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
                                 } else {
                                    ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                                 }
                              } else {
                                 ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                              }
                           } else
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_end)).setText(chapterTitle);
                        }
                        ((TextView) findViewById(R.id.jumplabel_end)).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(resources.getString(R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(resources.getString(R.string.common_button_return));
                     } else {

                        findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
                        // infoFile records which file the end panel refers to. The
                        // previous-chapter branch sets it to prevFile instead.
                        infoFile = nextFile;
                        ((TextView) findViewById(R.id.jumpother_end))
                                .setText(resources.getString(R.string.common_button_return));
                        ((TextView) findViewById(R.id.jumplabel_end))
                                .setText(resources.getString(R.string.next_article));
                        // A "nextName" extra in the intent takes precedence over any name derived
                        // from nextFile.
                        if (getIntent().getStringExtra("nextName") != null) {
                           ((TextView) findViewById(R.id.jumpgoal_end))
                                   .setText(getIntent().getStringExtra("nextName"));
                        } else if (nextFile != null) {
                           // For .ndz the extension is dropped from the name. For example,
                           // "part2.ndz" is shown as "part2".
                           if (isFileType(".ndz")) {
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName().substring(0,
                                      nextFile.getName().lastIndexOf('.')));
                           } else if (isFileType(".chm")) {
                              String name = chmIndexList.d(nextChmIndex).a();
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(name);
                           } else if (isFileType(".epub")) {
                              // For epub, chapterIndex is first passed through epubBook.c() (b()
                              // for the previous chapter). The result is then used as the index
                              // for d().
                              int transformIndex = epubBook.c(chapterIndex);
                              String name = epubBook.d(transformIndex).c();
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(name);
                           } else {
                              ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName());
                           }
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                        }
                     }
                     // The end panel is not animated in here. Only the isDownloading flag is
                     // cleared and the end recommendation is refreshed.
                     clearJumpAndRefresh();
                  } else {
                     Logger.c("show Jump_pre");

                     infoFile = prevFile;
                     ((TextView) findViewById(R.id.jumpother_head))
                             .setText(resources.getString(R.string.common_button_return));
                     ((TextView) findViewById(R.id.jumplabel_head))
                             .setText(resources.getString(R.string.pre_article));
                     ((TextView) findViewById(R.id.jumplabel_head)).setTextSize(20);
                     if (getIntent().getStringExtra("preName") != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
                     } else if (prevFile != null) {
                        if (isFileType(".ndz")) {
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(prevFile.getName().substring(0,
                                   prevFile.getName().lastIndexOf('.')));
                        } else if (isFileType(".chm")) {
                           String name = chmIndexList.d(prevChmIndex).a();
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(name);
                        } else if (isFileType(".epub")) {
                           int transformIndex = epubBook.b(chapterIndex);
                           String name = epubBook.d(transformIndex).c();
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(name);
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(prevFile.getName());
                        }
                     } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                     }
                     if (isOnlineNovel() && (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))))) {
                        String chapterTitle = getCachedFilePath(onlineTag, chapterIndex - 1);
                        if (chapterTitle == null || chapterTitle.equals("")) {
                           if (isNetworkAvailable()) {
                              // The first chapter has no previous chapter, so "none" is shown and
                              // nothing is loaded.
                              if (chapterIndex - 1 < 0) {
                                 ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                              } else {
                                 // The same grouping applies to the previous chapter. For example,
                                 // chapterIndex 20 gives index 19, which is page 19/20+1 = 1, slot
                                 // 19%20 = 19.
                                 int pageNumber = (chapterIndex - 1) / 20 + 1;
                                 if (onlineUtil != null) {
                                    if (onlineUtil.d() != pageNumber) {
                                       loadOnlineChapter(-1, false, true, false, isTextReady(), false);
                                    }
                                 } else {
                                    loadOnlineChapter(-1, false, true, false, isTextReady(), false);
                                 }
                                 if (onlineTitles != null && !onlineTitles.isEmpty()) {
                                    int nextIndexInPagecount = (chapterIndex - 1) % 20;
                                    if (nextIndexInPagecount <= onlineTitles.size() - 1) {
                                       chapterTitle = onlineTitles.get(nextIndexInPagecount);
                                       ((TextView) findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
                                    } else {
                                       ((TextView) findViewById(R.id.jumpgoal_head))
                                               .setText(R.string.common_label_none);
                                    }
                                 } else {
                                    ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                                 }
                              }
                           } else
                              ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                        } else {
                           ((TextView) findViewById(R.id.jumpgoal_head)).setText(chapterTitle);
                        }
                     }
                     if (fromSource != null && fromSource.equals("RARBrowser"))
                        ((TextView) findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
                     // The previous-chapter paths show the top panel and set the text-end state.
                     // They do not clear isDownloading.
                     showJumpTopPanel();
                     showTextEndState(5);
                  }
                  return;
               } else {
                  if (dir == 1) {
                     statePanel.setPercent(1.0f);
                     // There is a next entry only while filePosition + 1 is within the list. For
                     // example, with 3 paths and position 2, the label shows "none".
                     if (filePosition + 1 < filePathList.size()) {
                        String tempPath = filePathList.get(filePosition + 1);

                        // This keeps the text after the last separator, trying backslash first and
                        // then slash. For example, "dir\\a.txt" gives "a.txt". With no separator,
                        // lastIndexOf returns -1 and the whole path is kept.
                        if (tempPath.contains("\\")) {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("\\") + 1);
                        } else {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("/") + 1);
                        }
                     } else {
                        adjacentFileName = null;
                     }
                     ((TextView) findViewById(R.id.jumpother_end))
                             .setText(resources.getString(R.string.back_to_lib));
                     ((TextView) findViewById(R.id.jumplabel_end))
                             .setText(resources.getString(R.string.next_article));
                     if (adjacentFileName != null) {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(adjacentFileName);
                     } else {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                     }
                     clearJumpAndRefresh();
                  } else {
                     // Position 0 (or below) has no previous entry.
                     if (filePosition < 1) {
                        adjacentFileName = null;
                     } else {
                        String tempPath = filePathList.get(filePosition - 1);

                        if (tempPath.contains("\\")) {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("\\") + 1);
                        } else {
                           adjacentFileName = tempPath.substring(tempPath.lastIndexOf("/") + 1);
                        }
                     }
                     ((TextView) findViewById(R.id.jumpother_head))
                             .setText(resources.getString(R.string.back_to_lib));
                     ((TextView) findViewById(R.id.jumplabel_head))
                             .setText(resources.getString(R.string.pre_article));
                     if (adjacentFileName != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(adjacentFileName);
                     } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                     }
                     showJumpTopPanel();
                     showTextEndState(5);
                  }
                  return;
               }
            } else {
               // online chapters: when the adjacent chapter's title is unknown, load its index
               Intent filenameIntent = getIntent();
               if (dir == 1) {
                  String nextcn = filenameIntent.getStringExtra("next_chapter");
                  if (StringUtil2.a(nextcn)) {
                     // A missing "isLast" extra counts as last, so "none" is shown and no download
                     // starts.
                     boolean isLast = filenameIntent.getBooleanExtra("isLast", true);
                     if (isLast) {
                        nextcn = getString(R.string.common_label_none);
                     } else {
                        bookmarkPending = true;
                        loadChapter = true;
                        nextcn = " ";
                     }
                  }
                  ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextcn);
                  // The next-label is hidden while hasPurchaseHint is set, so the label does not
                  // overlap that hint.
                  if (hasPurchaseHint)
                     ((TextView) findViewById(R.id.jumplabel_end)).setVisibility(View.GONE);
                  else
                     ((TextView) findViewById(R.id.jumplabel_end)).setVisibility(View.VISIBLE);
                  clearJumpAndRefresh();
               } else {
                  String precn = filenameIntent.getStringExtra("previous_chapter");
                  if (StringUtil2.a(precn)) {
                     // A missing chapter index defaults to 0, which counts as the first chapter,
                     // so no download starts.
                     int binderIndex = filenameIntent.getIntExtra(KEY_CHAPTER_INDEX, 0);

                     if (0 == binderIndex) {
                        precn = getString(R.string.common_label_none);
                     } else {
                        bookmarkPending = false;
                        loadChapter = true;
                        precn = " ";
                     }

                  }
                  ((TextView) findViewById(R.id.jumpgoal_head)).setText(precn);
                  showJumpTopPanel();
                  showTextEndState(5);
               }

               if (loadChapter) {
                  // The download target is one step from the intent's chapter index, in the
                  // direction bookmarkPending gives. For example, index 5 becomes 6 for the next
                  // chapter and 4 for the previous one.
                  int targetIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0);
                  OnlineLoader.OnlineBookDownloader downloader = new ChapterDownloader(TextViewerActivity.this, this);

                  if (bookmarkPending) {
                     targetIndex = targetIndex + 1;
                     downloader.setPageNumberFromIndex(targetIndex);
                  } else {
                     targetIndex = targetIndex - 1;
                     downloader.setPageNumberFromIndex(targetIndex);
                  }
                  downloader.setDownloadKey(magazineName);
                  final String url = getIntent().getStringExtra("key_primeval_url");
                  downloader.setActionUrl(url);
                  downloader.requestIndexDownloadDelayed(magazineId, 1, 0);
               }
            }

         }
      } catch (Exception e) {
         Logger.e(e);
      }
   }

   private void showTextEndState(int state) {
      // Only state 5 has an effect. Any other value leaves textDraw unchanged.
      if (state == 5) {
         textDraw.setHEshow(true);
      }
   }

   private void showJumpTopPanel() {
      // This runs only when the bar is not already visible, so repeated calls do not replay the
      // animation.
      if (headHintBar.getVisibility() != View.VISIBLE) {
         headHintBar.setVisibility(View.VISIBLE);
         // These buttons are enabled while the bar is shown. hideJumpTopPanel disables them again.
         findViewById(R.id.jumpother_head).setEnabled(true);
         findViewById(R.id.jumpi_head).setEnabled(true);

         Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);
         // The text and state panel slide down by 70 * settings.bd(), which is the same offset
         // hideJumpTopPanel reverses. FillAfter keeps them at that offset after the animation
         // ends.
         TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 70 * settings.bd());
         translateAnimation.setDuration(300);
         translateAnimation.setFillAfter(true);

         statePanel.startAnimation(translateAnimation);
         textDraw.startAnimation(translateAnimation);
         headHintBar.startAnimation(animation);
      }
   }

   final void hideJumpTopPanel() {
      // headHintBar is null-checked here, so this can be called before the view is bound.
      // hideJumpBottomPanel has no such check.
      if ((headHintBar != null && headHintBar.getVisibility() == View.VISIBLE)) {
         Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
         TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 70 * settings.bd(), 0);
         translateAnimation.setDuration(300);
         translateAnimation.setFillAfter(true);
         // The bar is set to GONE before its hide animation starts. The slide-back of the text and
         // state panel runs alongside.
         headHintBar.setVisibility(View.GONE);
         findViewById(R.id.jumpother_head).setEnabled(false);
         findViewById(R.id.jumpi_head).setEnabled(false);
         headHintBar.startAnimation(animation);
         textDraw.startAnimation(translateAnimation);
         statePanel.startAnimation(translateAnimation);
         translateAnimation.setAnimationListener(new HideJumpTopListener(this));
      }
   }

   private void clearJumpAndRefresh() {
      isDownloading = false;
      showEndRecommend(-1);
   }

   final void hideJumpBottomPanel() {
      if (endHintBar.getVisibility() == View.VISIBLE) {
         Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_anim);
         Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.hide_jump_bottom_text_anim);
         // Only the text animation keeps its end state. The bar's own animation does not, since
         // the bar is already GONE.
         animation2.setFillAfter(true);
         endHintBar.setVisibility(View.GONE);
         findViewById(R.id.jumpother_end).setEnabled(false);
         findViewById(R.id.jumpi_end).setEnabled(false);
         endHintBar.startAnimation(animation);
         textDraw.startAnimation(animation2);
         statePanel.startAnimation(animation2);
         animation2.setAnimationListener(new HideJumpBottomListener(this));
      }
   }

   /**
    * Each id builds a different dialog. 460 is the exit confirmation, 461 the book link, 456
    * orientation, 462 add to bookshelf, and 457/458 share the listen dialog. Any other id gets a
    * loading dialog that cannot be cancelled.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dlg;
      switch (id) {
         case 460: {
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .a(R.string.hite_humoral).b(R.string.hint_exit_textviewer)
                    .a(R.string.common_btn_confirm, new ExitConfirmListener(this))
                    .b(R.string.cancel, new ExitCancelListener(this))
                    .a();
            break;
         }
         case 461: {
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .a(R.string.hite_humoral)
                    .b(bookLinkTitle)
                    .a(R.string.common_btn_confirm, new BookLinkConfirmListener(this))
                    .b(R.string.cancel, new BookLinkCancelListener(this))
                    .a();
            break;
         }
         case 456: {
            // This maps settings.r() into a selected item in 0..2. For example, -1 gives 0, 0
            // gives 1, 1 gives 2, and 2 wraps to 0.
            int screenPosition = (settings.r() + 1) % 3;
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .a(R.string.screen_orientation)
                    .a(R.array.orientation_option, screenPosition, new OrientationListener(this))
                    .b(R.string.cancel, new OrientationCancelListener(this))
                    .a();
            break;
         }
         case 462: {
            dlg = new ChangduDialog.AlertDialogBuilder(this)
                    .a(R.string.hite_humoral)
                    .b(R.string.hint_exit_bookshelf_tip)
                    .b(R.string.cancel, new AddShelfCancelListener(this))
                    .a(R.string.join_the_bookshelf, new AddShelfClickListener(this))
                    .a();
            break;
         }
         case 457:
         case 458: {
            ChangduDialog.AlertDialogBuilder dialogBuilder = new ChangduDialog.AlertDialogBuilder(this);
            dialogBuilder.a(R.string.title_listen_dialog);

            // The message sits in a ScrollView so that long text stays scrollable inside the
            // dialog.
            ScrollView sv = new ScrollView(this);

            TextView tv = new TextView(this);
            tv.setTextColor(getResources().getColor(R.color.common_black));
            tv.setTextSize(20);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(getString(R.string.hint_other_audio_palying));
            tv.setScrollContainer(true);
            sv.addView(tv);

            dialogBuilder.b(sv);
            // The id is passed on so the confirm listener can tell 457 from 458.
            dialogBuilder.a(R.string.common_btn_confirm, new ListenConfirmListener(this, id));
            dialogBuilder.b(R.string.cancel, new ListenCancelListener(this));
            dlg = dialogBuilder.a();
            break;
         }
         default: {
            LoadingDialog progressDialog = new LoadingDialog(this);
            dlg = progressDialog;
            progressDialog.a((CharSequence) (resources.getString(R.string.common_message_isLoading)));
            progressDialog.b(true);
            // 设置不可取消
            progressDialog.setCancelable(false);
            break;
         }
      }

      return dlg;
   }

   /**
    * This returns the path of the first bookshelf entry in list order that matches. An entry
    * matches on displayName (case-insensitive) or on a path containing bookDirPath. Null is
    * returned when the list is null or nothing matches.
    */
   protected String findBookshelfEntryPath(String bookName, String bookDirPath) {
      ArrayList<BookItem> sdcardBooks = BookDataManager.b().c();
      if (sdcardBooks != null) {
         for (BookItem book : sdcardBooks) {
            if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(book.displayName)
                    && bookName.equalsIgnoreCase(book.displayName)) {
               return book.path;
            } else if (!TextUtils.isEmpty(null)) {
               return null;
            } else {

               // An empty bookDirPath disables path matching, so only displayName can match.
               if (TextUtils.isEmpty(bookDirPath)) {
                  continue;
               } else if (!TextUtils.isEmpty(book.path)) {

                  // Book paths are compared against the full-width colon form. For example, "a:b"
                  // becomes "a：b". The replace is repeated on each pass but gives the same result
                  // every time.
                  bookDirPath = bookDirPath.replace(":", "：");

                  if (book.path.contains(bookDirPath)) {
                     return book.path;
                  } else {
                     continue;
                  }
               } else {
                  continue;
               }
            }
         }
      }
      return null;
   }

   /**
    * A mutable wrapper, so that a flag can be changed through a shared reference.
    */
   class BooleanHolder {
      public boolean value;

      BooleanHolder(boolean b) {
         this.value = b;
      }
   }
}
