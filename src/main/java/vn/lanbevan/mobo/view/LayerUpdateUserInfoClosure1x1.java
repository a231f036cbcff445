package vn.lanbevan.mobo.view;

import android.os.Handler;

import vn.lanbevan.mobo.model.ModelFacebookAvatar;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Answer of Facebook Graph {id}/picture?redirect=false: hands the picture URL to the handler (what=2).
 */
class LayerUpdateUserInfoClosure1x1 implements ResultListener<String> {
	private static final String TAG = "LayerUpdateUserInfoClosure1x1";
	private final Handler handler;
	Logger mLogger = new Logger(MEUtil.getSdkVersion());

	LayerUpdateUserInfoClosure1x1(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String returnMessage) {
		Message message = Message.GSON.fromJson(returnMessage, Message.class);
		ModelFacebookAvatar mfa = message.getDataObject(ModelFacebookAvatar.class);
		ModelMoboUserInfo.getInstance().setUserFbAvatar(mfa.getUrl());
		handler.sendMessage(handler.obtainMessage(2, mfa.getUrl()));
	}

	@Override
	public void onFail(String errorMessage) {
		mLogger.e(TAG, "Facebook http fail: " + errorMessage);
	}
}
