/*
 * A mutable holder that a chapter loader fills in and a caller reads after loading an online
 * chapter. resultType decides which other fields matter, as the class comment lays out, and the
 * chapter, its page's catalogue and the loader travel along with it. resultType and chargeStatus
 * are separate fields, so TYPE_READY and CHARGE_NEEDED can both hold 6 without clashing. The
 * charge fields and the dialog builder only carry meaning for the two pay types.
 */
package com.tormelin.chapter.loader;

import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterListLoader;

/**
 * 在线章节的加载结果。
 * <p>
 * 结果类型：{@link #TYPE_READY} 章节已在本地（getFilePath）；{@link #TYPE_ASK_PAY} 收费章节尚未购买，
 * 读者确认后购买（getDialogInfo 为价格，getDialogExtra 为批量购买项）；{@link #TYPE_NEED_PAY} 收费章节
 * 尚未购买，不能购买或购买失败（getChargeUrl 为购买地址，getDialogInfo 为原因）；{@link #TYPE_NO_MORE}
 * 没有这一章；{@link #TYPE_NETWORK_ERROR} 网络错误；{@link #TYPE_FAILED} 其它失败。
 * </p>
 */
public class LoadResult {
	/**
	 * The type codes are not consecutive, so callers should compare against these constants and
	 * not test ranges of values.
	 */
	public static final int TYPE_FAILED = 0;
	public static final int TYPE_ASK_PAY = 1;
	public static final int TYPE_NEED_PAY = 2;
	public static final int TYPE_READY = 6;
	public static final int TYPE_NO_MORE = 13;
	public static final int TYPE_NETWORK_ERROR = 14;

	/** 收费状态：章节收费且尚未购买 */
	public static final int CHARGE_NEEDED = 6;

	/**
	 * Starts as TYPE_FAILED, so a result that the loader never sets reads as a failure rather than
	 * as a ready chapter.
	 */
	private int resultType = TYPE_FAILED;
	private int chargeStatus;
	private String filePath;
	private String chapterUrl;
	private String chargeUrl;
	private boolean download;
	private ChapterItem chapter;
	private ChapterItem[] chapterList;
	private ChapterListLoader chapterLoader;
	private int itemCount;
	private String dialogInfo;
	/**
	 * Each entry is one batch-purchase choice that can be offered in the buy dialog alongside the
	 * price held in dialogInfo.
	 */
	private java.util.ArrayList<com.tormelin.netprotocol.ProtocolData.MulityWMLInfo> dialogExtra;
	private boolean autoBuy;
	private ChangduDialog.AlertDialogBuilder dialogBuilder;

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	/**
	 * 收费状态：{@link #CHARGE_NEEDED} 或 0
	 */
	public int getChargeStatus() {
		return chargeStatus;
	}

	public void setChargeStatus(int chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	/**
	 * 章节的本地文件
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getChapterName() {
		// Taken from the stored chapter and not from a field of its own, so it changes whenever
		// setChapter is called and is null before any chapter is set.
		return chapter == null ? null : chapter.getChapterName();
	}

	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	/**
	 * 收费章节的购买地址
	 */
	public String getChargeUrl() {
		return chargeUrl;
	}

	public void setChargeUrl(String chargeUrl) {
		this.chargeUrl = chargeUrl;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public ChapterItem getChapter() {
		return chapter;
	}

	public void setChapter(ChapterItem chapter) {
		this.chapter = chapter;
	}

	/**
	 * 章节所在页的目录
	 */
	public ChapterItem[] getChapterList() {
		return chapterList;
	}

	public void setChapterList(ChapterItem[] chapterList) {
		this.chapterList = chapterList;
	}

	public ChapterListLoader getChapterLoader() {
		return chapterLoader;
	}

	public void setChapterLoader(ChapterListLoader chapterLoader) {
		this.chapterLoader = chapterLoader;
	}

	/**
	 * 本次购买得到的章节数；没有购买时为0
	 */
	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/**
	 * 收费提示的文字（给购买对话框）：TYPE_ASK_PAY 时为价格，TYPE_NEED_PAY 时为原因
	 */
	public String getDialogInfo() {
		return dialogInfo;
	}

	public void setDialogInfo(String dialogInfo) {
		this.dialogInfo = dialogInfo;
	}

	/**
	 * 购买对话框中可选的批量购买项；没有时为null
	 */
	public java.util.ArrayList<com.tormelin.netprotocol.ProtocolData.MulityWMLInfo> getDialogExtra() {
		return dialogExtra;
	}

	public void setDialogExtra(java.util.ArrayList<com.tormelin.netprotocol.ProtocolData.MulityWMLInfo> dialogExtra) {
		this.dialogExtra = dialogExtra;
	}

	/**
	 * 是否自动购买后续章节
	 */
	public boolean isAutoBuy() {
		return autoBuy;
	}

	public void setAutoBuy(boolean autoBuy) {
		this.autoBuy = autoBuy;
	}

	/**
	 * 收费提示对话框的构建器（TYPE_ASK_PAY 与 TYPE_NEED_PAY 时由加载方建好，调用方可再加按钮）；没有时为null
	 */
	public ChangduDialog.AlertDialogBuilder getDialogBuilder() {
		return dialogBuilder;
	}

	public void setDialogBuilder(ChangduDialog.AlertDialogBuilder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
	}

	/**
	 * 由构建器建出收费提示对话框；没有构建器时为null
	 */
	public ChangduDialog getDialog() {
		// Each call goes through the builder's create(), so a caller should call this once and
		// keep the returned dialog instead of calling it again on each use.
		return dialogBuilder == null ? null : dialogBuilder.create();
	}
}
