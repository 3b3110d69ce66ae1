// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old package name). There is no WeChat
// app here: when the entry activity is opened with a command (extra "_wxapi_command_type": 1
// sign-in, 2 share), the stand-in asks the user in a dialog, as WeChat would, and answers as the
// user picks. Sign-in: "Allow" gives an authorization code, "Deny" ERR_AUTH_DENIED, "Cancel" (or
// dismissing) ERR_USER_CANCEL. Share: "Send" gives ERR_OK, "Cancel" ERR_USER_CANCEL. The code is
// traded for the token at the token address, which the book-server stand-in answers.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** The intent extra naming the command WeChat answers */
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean handleIntent(Intent intent, final IWXAPIEventHandler handler) {
			final int command = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
			if (handler == null || (command != COMMAND_SENDAUTH && command != COMMAND_SENDMESSAGE_TO_WX)) {
				return false;
			}
			final boolean[] answered = new boolean[1];
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("WeChat");
			if (command == COMMAND_SENDAUTH) {
				builder.setMessage("Sign in with your WeChat account?")
						.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								answered[0] = true;
								SendAuth.Resp resp = new SendAuth.Resp();
								resp.errCode = BaseResp.ErrCode.ERR_OK;
								resp.code = "standin" + System.currentTimeMillis();
								handler.onResp(resp);
							}
						})
						.setNeutralButton("Deny", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								answered[0] = true;
								handler.onResp(answer(COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_AUTH_DENIED));
							}
						});
			} else {
				builder.setMessage("Send to WeChat?")
						.setPositiveButton("Send", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								answered[0] = true;
								handler.onResp(answer(COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK));
							}
						});
			}
			builder.setNegativeButton("Cancel", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (!answered[0]) {
						answered[0] = true;
						handler.onResp(answer(command, BaseResp.ErrCode.ERR_USER_CANCEL));
					}
				}
			});
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				handler.onResp(answer(command, BaseResp.ErrCode.ERR_USER_CANCEL));
			} else {
				builder.show();
			}
			return true;
		}
	}

	private static BaseResp answer(final int type, int errCode) {
		BaseResp resp = type == COMMAND_SENDAUTH ? new SendAuth.Resp() : new BaseResp() {
			@Override
			public int getType() {
				return type;
			}
		};
		resp.errCode = errCode;
		return resp;
	}
}
