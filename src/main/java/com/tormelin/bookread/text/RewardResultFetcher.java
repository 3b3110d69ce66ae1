/*
 * Background thread that downloads an XML document from the given URL and reports the outcome to
 * the activity's send handler. A first text value of "0" in the first code element sends 0. Any
 * other value sends 1 carrying the trimmed text of the first error element when there is one. A
 * null document, a code element with no children, or any exception sends a bare 1.
 */
package com.tormelin.bookread.text;

import android.os.Message;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 打赏提交结果线程
 */
class RewardResultFetcher extends Thread {
	private final String url;

	RewardResultFetcher(ReWardActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			Document doc = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadDocument(url,
					 -1);
			
			if (doc != null) {
				// The whole response is logged before it is parsed.
				Logger.e(XmlUtils.documentToString(doc));
				Node errorNode = null;
				// 获取返回的结果标识
				Element code_el = (Element) doc.getElementsByTagName("code").item(0);
				NodeList list = code_el.getChildNodes();
				if (list != null && list.getLength() > 0) {
					// The value is trimmed first, so " 0 " also counts as success.
					if ("0".equals(list.item(0).getNodeValue().trim())) {// 打赏成功
						activity.sendHandler.sendEmptyMessage(0);
					} else {// 提交失败
						errorNode = doc.getElementsByTagName("error").item(0).getFirstChild();

						String errorMsg = null;
						if (errorNode != null) {
							errorMsg = errorNode.getNodeValue().trim();
						}

						// An error element with no text child, or with only whitespace, falls back
						// to the bare failure message, which the handler shows as the default
						// failure toast.
						if (TextUtils.isEmpty(errorMsg)) {
							activity.sendHandler.sendEmptyMessage(1);
						} else {
							Message msg = activity.sendHandler.obtainMessage(1);
							msg.obj = errorMsg;

							activity.sendHandler.sendMessage(msg);
						}
					}
				} else {
					activity.sendHandler.sendEmptyMessage(1);
				}
			} else {
				activity.sendHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			Logger.e(e);
			activity.sendHandler.sendEmptyMessage(1);
		}
	}

	final ReWardActivity activity;
}
