/*
 * Resolves one chapter from a loaded page of a chapter list into a readable file and returns a
 * LoadResult that tells the caller what to do next. load finds the chapter by its chapter index
 * and returns at once when a local copy exists. For a chargeable chapter not yet purchased, it
 * either asks first or calls buy and then refreshes the bought list. Only after these steps does
 * it check the network and call download, which builds the path under /download/ and decompresses
 * the file next to it.
 */
package com.tormelin.content.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.fenlevel.swreader.R;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentUtils;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ChapterLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 读取在线章节的内容：本地已有时直接返回文件；收费章节未购买时先询问，确认后购买；然后下载到
 * /download/书籍key的摘要/章节序号.txt
 */
public class ChapterContentLoader {
	private final Activity activity;
	private final int siteIndex;

	public ChapterContentLoader(Activity activity, int siteIndex) {
		this.activity = activity;
		this.siteIndex = siteIndex;
	}

	/**
	 * @param fetcher 章节所在目录
	 * @param chapters 目录中已读取的一页章节
	 * @param index 章节序号
	 * @param redirectUrl 不为空时从这个地址下载
	 * @param askFirst 为真时未购买的收费章节先询问（{@link LoadResult#TYPE_ASK_PAY}）；为假时（读者已在提示中确认）购买后加载
	 * @param callback 图片章节的加载回调
	 */
	public LoadResult load(ChapterListLoader fetcher, ChapterItem[] chapters, int index, String redirectUrl,
			boolean askFirst, ImageLoader callback) {
		// The list and loader are set before any early return, so even a failed or no-more result
		// carries them back to the caller.
		LoadResult result = new LoadResult();
		result.setChapterList(chapters);
		result.setChapterLoader(fetcher);

		// The match is on getChapterIndex, not on the position in the array, so a page that starts
		// at chapter 40 still finds index 42.
		ChapterItem item = null;
		if (chapters != null) {
			for (ChapterItem chapter : chapters) {
				if (chapter != null && chapter.getChapterIndex() == index) {
					item = chapter;
					break;
				}
			}
		}
		if (item == null) {
			// With 120 chapters in total, index 120 or -1 gives TYPE_NO_MORE, while index 50
			// missing from this page gives TYPE_FAILED. With no fetcher, only a negative index
			// counts as out of range.
			boolean outOfRange = index < 0 || (fetcher != null && index >= fetcher.getTotalChapters());
			result.setResultType(outOfRange ? LoadResult.TYPE_NO_MORE : LoadResult.TYPE_FAILED);
			return result;
		}
		result.setChapter(item);
		result.setChapterUrl(item.getChapterUrl());

		// A local copy is checked before the charge step, so a chargeable chapter already on disk
		// opens without a purchase check.
		String local = ChapterLoader.getLocalPath(item);
		if (local != null) {
			String path = ChapterPathResolver.resolveAbsolutePath(local);
			item.setFilePath(path);
			result.setFilePath(path);
			result.setResultType(LoadResult.TYPE_READY);
			return result;
		}

		// 收费章节：没有购买时不下载，先询问；读者确认后（askFirst 为假）购买再下载
		if (item.isChargeable()) {
			// A null owner is treated the same as not purchased and leads into the charge branch.
			ChapterLoader owner = ChapterLoader.getInstance(activity);
			// 已购买的章节取自PaymentCache（购买成功后即刷新），而非owner购买前读取后留下的那一份
			if (owner == null || !PaymentUtils.isPurchased(item.getBookId(), index, item)) {
				result.setChargeUrl(fetcher != null ? fetcher.getPayUrl() : null);
				result.setChargeStatus(LoadResult.CHARGE_NEEDED);
				// When askFirst is true, nothing is bought, so bought stays null and the branch
				// below always returns TYPE_ASK_PAY.
				ResultMessage bought = askFirst ? null : buy(item);
				// Only response code 10000 counts as a successful purchase and lets the method
				// continue on to download.
				if (bought == null || bought.getCode() != 10000) {
					// TYPE_ASK_PAY means the reader has not been asked yet. TYPE_NEED_PAY means
					// the purchase was attempted and failed.
					result.setResultType(askFirst ? LoadResult.TYPE_ASK_PAY : LoadResult.TYPE_NEED_PAY);
					if (activity != null) {
						// 询问时为价格与批量购买项，购买失败时为服务器说明的原因
						String info = !askFirst ? bought.getMessage()
								: fetcher != null ? activity.getString(R.string.pay_need, String.valueOf(fetcher.getPrice())) : null;
						// An empty price text or server message falls back to the generic
						// purchase_tip string.
						result.setDialogInfo(TextUtils.isEmpty(info) ? activity.getString(R.string.purchase_tip) : info);
						result.setDialogBuilder(new ChangduDialog.AlertDialogBuilder(activity)
								.setTitle(askFirst ? R.string.purchase_tip : R.string.hite_humoral).setMessage(result.getDialogInfo()));
						// 批量购买项：目录中书籍的购买地址，像其它购买一样签名
						if (askFirst && fetcher != null && !TextUtils.isEmpty(fetcher.getPayUrl())) {
							// MulityWMLInfo is an inner class, so it is created through the
							// ProtocolData instance.
							ProtocolData.MulityWMLInfo batch = ProtocolData.getInstance().new MulityWMLInfo();
							batch.title = activity.getString(R.string.purchase_batch);
							batch.href = NetWriter.urlSign(fetcher.getPayUrl());
							result.setDialogExtra(new ArrayList<ProtocolData.MulityWMLInfo>(Collections.singletonList(batch)));
						}
					}
					return result;
				}
				// 购买后从服务器重新取已购章节
				try {
					// A failure to refresh is only logged, and the download still goes ahead after
					// a successful purchase.
					PaymentUtils.fetchBoughtChapters(null, item.getBookId(), index, true);
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}

		// The network is checked only here, after the local and charge steps, so local files and
		// ask-pay results still work offline.
		if (!DownloadHelper.isNetworkAvailable()) {
			result.setResultType(LoadResult.TYPE_NETWORK_ERROR);
			return result;
		}

		// A non-empty redirectUrl takes precedence over the chapter's own URL.
		String url = TextUtils.isEmpty(redirectUrl) ? item.getChapterUrl() : redirectUrl;
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		String path = download(item, url);
		if (path != null) {
			result.setFilePath(path);
			result.setResultType(LoadResult.TYPE_READY);
		}
		return result;
	}

	/**
	 * 购买章节，与 PaymentUtils.BuyUrlTask 相同
	 */
	private static ResultMessage buy(ChapterItem item) {
		// The request carries the book and chapter ids and is sent signed through writer.url with
		// request code 20002.
		NetWriter writer = new NetWriter();
		writer.append("BookId", item.getBookId());
		writer.append("ChapterId", item.getChapterId());
		return PaymentUtils.buyByUrl(writer.url(20002), true);
	}

	/**
	 * 从 url 下载章节到 /download/ 下它的位置，压缩的章节解压在旁边。
	 * @return 章节打开的文件（也设为章节的文件路径），下载失败时为null
	 */
	public static String download(ChapterItem item, String url) {
		// The folder key is the path key when one is set, and the book id otherwise.
		String key = TextUtils.isEmpty(item.getPathKey()) ? item.getBookId() : item.getPathKey();
		String name = item.getFileName();
		// Names ending in .gif are kept as they are. Any other name gets the chapter's suffix, so
		// "12" with suffix ".txt" becomes "12.txt".
		if (!name.endsWith(".gif")) {
			name = name + item.getFileSuffix();
		}
		// The path is /download/, then hashKey of the key, then the file name, resolved to an
		// absolute path.
		String path = ChapterPathResolver.resolveAbsolutePath("/download/" + ClickGuard.hashKey(key) + File.separator + name);
		File parent = new File(path).getParentFile();
		// Missing parent folders are created first so that the synchronous download has somewhere
		// to write.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Runs a blocking GET with timeout argument 30000. A result of 0 means success.
		int code = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadFileSync(url, path, true, 30000).getResult();
		// A zero code alone is not enough: the file must also exist, or null is returned.
		if (code != 0 || !new File(path).exists()) {
			return null;
		}
		// 压缩的章节：其中的文件解压在旁边（.txt 或 .gif），getLocalPath 找到它，按文字或图片章节打开
		ChapterLoader.decompressChapter(path, new File(item.getFileName()).getName());
		// If getLocalPath finds the decompressed file, that path replaces the downloaded archive's
		// path.
		String existing = ChapterLoader.getLocalPath(item);
		path = existing != null ? ChapterPathResolver.resolveAbsolutePath(existing) : path;
		item.setFilePath(path);
		return path;
	}
}
