package vn.me.hwcagame;

import org.cocos2dx.lib.Cocos2dxActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.OnLoginListener;
import vn.lanbevan.skylightsdk.OnEventListener;

/**
 * The game's main activity: starts the Mobo SDK and hands it the activity's life cycle.
 */
public class clientapp extends Cocos2dxActivity implements OnLoginListener, OnEventListener {
	private static final String TAG = "clientapp";
	private String accessToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoboSDK.getInstance().runMoboSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MoboSDK.getInstance().onResume();
		sendBroadcast(new Intent(this, Receivers.AlarmReceiver.class).putExtra("alarm_extra", 1));
	}

	@Override
	protected void onPause() {
		MoboSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		MoboSDK.getInstance().onStop();
		sendBroadcast(new Intent(this, Receivers.AlarmReceiver.class).putExtra("alarm_extra", 2));
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MoboSDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MoboSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MoboSDK.getInstance().onSaveInstanceState(outState);
	}

	/** The SDK logged a user in: the game keeps the access token. */
	@Override
	public void onLoginListener(String author) {
		accessToken = author;
		Log.d(TAG, "login");
	}

	@Override
	public void onLogoutListener() {
		accessToken = "";
		Log.d(TAG, "logout");
	}

	@Override
	public void onEventNotify(int code, String msg) {
		MoboSDK.getInstance().onEventNotification(code, msg);
	}

	public String getAccessToken() {
		return accessToken;
	}
}
