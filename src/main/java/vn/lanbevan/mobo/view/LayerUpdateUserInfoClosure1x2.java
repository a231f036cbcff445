package vn.lanbevan.mobo.view;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Answer of Facebook Graph {id}: keeps the user's Facebook name and tells the handler (what=1).
 */
class LayerUpdateUserInfoClosure1x2 implements ResultListener<String> {
	private static final String TAG = "LayerUpdateUserInfoClosure1x2";
	private final Handler handler;
	Logger mLogger = new Logger(MEUtil.getSdkVersion());

	LayerUpdateUserInfoClosure1x2(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String returnMessage) {
		try {
			ModelMoboUserInfo.getInstance().setUserFbFullName(new JSONObject(returnMessage).optString("name"));
			handler.sendEmptyMessage(1);
		} catch (JSONException e) {
			mLogger.e(TAG, "Facebook user parse error: " + e.getMessage());
		}
	}

	@Override
	public void onFail(String errorMessage) {
		mLogger.e(TAG, "Facebook http fail: " + errorMessage);
	}
}
