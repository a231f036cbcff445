package vn.lanbevan.mobo.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook login over the Facebook SDK 3.x Session.
 */
public class FacebookService {

	public interface IFaceBookListener {
		void onSuccess(Object accessToken);

		void onFailed(Exception ex);
	}

	/** Answers the access token of the active session, opening one (read permissions) when needed. */
	public static void login(Activity activity, final IFaceBookListener listener) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			listener.onSuccess(session.getAccessToken());
			return;
		}
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					session.removeCallback(this);
					listener.onSuccess(session.getAccessToken());
				} else if (state.isClosed()) {
					session.removeCallback(this);
					listener.onFailed(exception != null ? exception : new Exception(state.toString()));
				}
			}
		});
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
