package com.tormelin.zone.style.view.form;

/**
 * 一次 CommandLoader 请求完成后执行的命令。返回 true 表示已处理。
 */
public interface INetCommand {
	boolean excuteCommand(INetRequest req, INetResponse resp);
}
