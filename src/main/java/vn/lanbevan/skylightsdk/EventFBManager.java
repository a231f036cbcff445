/*
 * Drives a social-event layer for a host Android activity. One shared object holds the Facebook
 * session helper, the host activity and the current screen state, and shows dialogs for inviting
 * friends, sending and receiving gifts, rating, sharing and a promotion web page. Social actions
 * follow one path: a caller asks for login, SessionStatusCallback opens the session and
 * fletchProfile stores the user, performPublish records a PendingAction, and handlePendingAction
 * runs it once the needed permission is granted, with results going back through the shared
 * onComplete callback. Server calls build a signed URL in getAPI from SDKProperties, the shared
 * key and a time code, and a provider hands a model to a handler that updates the list screen.
 * setJson must run before the lifecycle forwards because it creates the UiLifecycleHelper, and the
 * host activity must implement OnEventListener because the close and error paths cast it to that
 * type.
 */
package vn.lanbevan.skylightsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import skylight.model.BaseModel;
import skylight.model.InvitesContentModel;
import skylight.model.Item;
import skylight.model.ListGiftModel;
import skylight.model.ListGiftReceiveModel;
import skylight.model.RuleSharingModel;
import skylight.model.VerifyModel;
import skylight.provider.BaseProvider;
import skylight.provider.DownloadInvitesContentProvider;
import skylight.provider.DownloadListGiftsProvider;
import skylight.provider.DownloadListGiftsReceiveProvider;
import skylight.provider.DownloadRuleSharingProvider;
import skylight.provider.VerifyURLProvider;
import skylight.utils.FriendsAdapter;
import skylight.utils.ItemAdapter;
import skylight.utils.Log;
import skylight.utils.MainAdapter;
import skylight.utils.Utilities;

import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.TOTPUtils;

/**
 * All state lives in instance fields of the single object returned by getInstance, so what one
 * dialog leaves behind is seen by the next one: the activity, the callback in flight, the pending
 * action, the loaded models and the current screen type.
 */
public class EventFBManager {
	private static final String PERMISSION_PUBLISH = "publish_actions";
	private static final String PERMISSION_USER = "user_friends";
	private static final String[] PERMISSION = { PERMISSION_PUBLISH,
			PERMISSION_USER, };
	private static final String TAG = "SkylightSDK";
	private static final String VERSION_BUILD = "SkylightSDK_V1.0.0_201412311000";
	/**
	 * Created lazily by getInstance; every caller then shares this one object and all of its
	 * fields.
	 */
	private static EventFBManager instance = null;
	/**
	 * Shared key passed to TOTPUtils for both the time code in getSecretKey and the request token
	 * in getAPI; it is copied from SDKProperties in setJson, so setJson must run before any signed
	 * URL is built.
	 */
	private String TOTPUtils_KEY = "";
	/**
	 * Offset in seconds added to the device clock in getSecretKey; it is static and is taken from
	 * SDKProperties in setJson.
	 */
	static long dTime = 0;

	private enum FacebookStatus {
		LOGIN, LOGOUT,
	};

	/**
	 * Which Facebook action is waiting for a login or a permission grant; handlePendingAction
	 * reads it once and resets it to NONE before dispatching.
	 */
	private enum PendingAction {
		NONE, INVITE_FRIEND, POST_PHOTO, SEND_GIFT, POST_STATUS_UPDATE,GET_FRIEND
	};

	private UiLifecycleHelper uiHelper;
	/**
	 * Static so that the static fletchProfile can store the profile it fetches from /me;
	 * postPhoto, sharePhoto, verifySendGifts and the received-gift request later read its id or
	 * name.
	 */
	private static GraphUser graphUser;
	private GraphPlace place;
	private List<GraphUser> tags;
	/**
	 * Signed URL loaded in the promotion web view, kept so the refresh button reloads the same
	 * address that showPromotionDialog built.
	 */
	private String link;
	/**
	 * Set once in initEventFBManager; when true, status updates go through the native share dialog
	 * instead of a Graph request, and performPublish is allowed to run the action without a
	 * session.
	 */
	private boolean canPresentShareDialog;
	/**
	 * Replaced by every public entry point, so every dialog, resource lookup and cast to
	 * OnEventListener uses the most recent host activity.
	 */
	private Activity activity = null;
	public final static String DOMAIN_NAME = "https://api.example";
	Typeface regular_font;

	/**
	 * Base size in pixels for the event, rating and share dialogs and the info and loading
	 * dialogs, computed by getSquareSize in each public entry point before anything is shown.
	 */
	int nSquareSize;
	/**
	 * Loading dialog; showLoading replaces it only when none is showing, so overlapping requests
	 * do not stack spinners, and hideLoading dismisses whatever is stored here.
	 */
	MoboDialog dlWatting;
	MoboDialog dialogConfirm;
	ImageView ivTitle;
	ImageView ivSend;
	ImageView ivBack;
	RelativeLayout rlHeader;
	RelativeLayout rlFooter;
	RelativeLayout rlFooterAll;
	ListView lvContent;
	ItemAdapter giftAdapter;
	FriendsAdapter friendAdapter;
	/**
	 * Last clicked list row; on the send-gift screen this is the chosen gift, which viewListFriend
	 * hands to giftAdapter.setItemId when the friend list opens.
	 */
	int nPosition;
	/**
	 * Current screen, one of the TYPE_SCREEN values below; onListItemClick and onBackClick branch
	 * on it to decide what a click or the back key does.
	 */
	int nType = 0;
	/**
	 * Payload for the pending action, the Bitmap for POST_PHOTO; it is cast back in doPostPhoto
	 * and cleared once the upload request is sent.
	 */
	private Object pendingData;
	/**
	 * Caption for the photo upload, formatted with the user's name in postPhoto and sent as the
	 * message parameter in doPostPhoto.
	 */
	private String mess;
	Dialog mainDialog;
	static final int TYPE_SCREEN_MAIN = 0;
	static final int TYPE_SCREEN_SENDGIFT = 1;
	static final int TYPE_SCREEN_RECEIVEGIFT = 2;
	static final int TYPE_SCREEN_LISTFRIEND = 3;
	// Models
	ListGiftModel listGiftsModel;
	ListGiftReceiveModel listGiftsReceiveModel;
	InvitesContentModel invitesContentModel;
	RuleSharingModel ruleSharingModel;
	WebView wvWapsite;
	// End Models
	String sInfoEncode="";
	Logger logger = new Logger(VERSION_BUILD);
	public Logger getLogger() {
		return logger;
	}
	/**
	 * Callback for the social action in progress; doShareSuccess and doShareFail call it once and
	 * then clear it through resetPendingData, so later results for the same action are dropped.
	 */
	private IRequestCallback onComplete;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static EventFBManager getInstance() {
		if (instance == null) {
			instance = new EventFBManager();
		}
		return instance;
	}

	/**
	 * Binds the Facebook UiLifecycleHelper to the activity with onUiLifecycleHelperStatusCallback,
	 * which resumes pending actions after permission grants, and records whether the native share
	 * dialog can be shown. It then computes a SHA digest of each signing certificate and logs it
	 * in Base64 under the label KeyHash; a missing package or digest algorithm is caught and only
	 * that logging is skipped.
	 */
	private void initEventFBManager(Activity activity) {
		this.activity = activity;
		uiHelper = new UiLifecycleHelper(activity,
				onUiLifecycleHelperStatusCallback);
		canPresentShareDialog = FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");

				md.update(signature.toByteArray());
				Log.debug("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Lifecycle forwards called by the host activity from its own callbacks; each one uses
	 * uiHelper, which exists only after setJson has run initEventFBManager.
	 */
	public void onCreate(Bundle savedInstanceState) {
		uiHelper.onCreate(savedInstanceState);
	}

	public void onResume() {
		uiHelper.onResume();
		// activateApp here pairs with deactivateApp in onPause, so app events are logged only
		// while the host activity is in the foreground.
		AppEventsLogger.activateApp(activity);
	}

	public void onDestroy() {
		uiHelper.onDestroy();
	}

	// Need call function when using facebook
	public void onStop() {
		uiHelper.onStop();
		AppEventsLogger.onContextStop();
	}

	public void onPause() {
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(activity);
	}

	// Need call function when using facebook
	public void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Clears every piece of in-flight action state together, so a finished action cannot be
	 * replayed by a later permission callback or answered twice.
	 */
	private void resetPendingData() {
		onComplete = null;
		pendingAction = PendingAction.NONE;
		pendingData = null;
		mess = null;
	}

	// Need call function when using facebook
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes Facebook activity results through the helper; results of the native share dialog
		// arrive in onDialogCallback, and login and permission results reach the session
		// callbacks.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				onDialogCallback);
	}

	/**
	 * Called by the helper on every session change. A cancel or authorization error while an
	 * action is waiting drops the action; a token update, which follows a granted permission
	 * request from performPublish, runs the waiting action.
	 */
	private final Session.StatusCallback onUiLifecycleHelperStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.debug(TAG, "uiLifecycleHelperStatusCallback");
			if (pendingAction != PendingAction.NONE
					&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
				pendingAction = PendingAction.NONE;
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				handlePendingAction();
			}
		}
	};

	/**
	 * Points the shared SessionStatusCallback at this request and removes it from the session
	 * first so it is never registered twice. With no session, a new one is built and opened for
	 * publish; an already opened session reports success at once without fetching the profile;
	 * otherwise the session is reopened or opened for publish, and the callback fetches the
	 * profile before calling onComplete.
	 */
	private void login(IRequestCallback onComplete) {
		onSessionStatusCallback.onComplete = onComplete;
		onSessionStatusCallback.status = FacebookStatus.LOGIN;
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(onSessionStatusCallback);
		}
		if (session == null) {
			openActiveSession(activity, onSessionStatusCallback);
		} else {
			if (session.isOpened()) {
				Log.debug(TAG, "login: session already opened");
				if (onComplete != null)
					onComplete.onSuccess(null);
			} else if (session.isOpened() || session.isClosed()) {
				Session.openActiveSession(activity, true,
						onSessionStatusCallback);
			} else {
				session.openForPublish(new Session.OpenRequest(activity)
						.setCallback(onSessionStatusCallback).setPermissions(
								PERMISSION_PUBLISH));
			}
		}
	}

	/**
	 * Builds a new session and makes it the active one before opening, so later getActiveSession
	 * calls see it, then opens it asking for publish_actions with the shared status callback; an
	 * exception is only printed, and then no callback is answered.
	 */
	private void openActiveSession(Activity context, SessionStatusCallback callback) {
		try {
			final Session session = new Session.Builder(context).build();
			Session.setActiveSession(session);
			session.openForPublish(new Session.OpenRequest(context)
			.setCallback(onSessionStatusCallback).setPermissions(
					PERMISSION_PUBLISH));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the session is still open, the shared callback is attached and the session closed, and
	 * SessionStatusCallback reports success once the close arrives; a missing or already closed
	 * session reports success immediately.
	 */
	private void logout(IRequestCallback onComplete) {
		onSessionStatusCallback.onComplete = onComplete;
		onSessionStatusCallback.status = FacebookStatus.LOGOUT;
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(onSessionStatusCallback);
		}
		if (session != null && !session.isClosed()) {
			session.addCallback(onSessionStatusCallback);
			session.close();
		} else {
			Log.debug(TAG, "logout: session already closed");
			if (onComplete != null) {
				onComplete.onSuccess(null);
			}
		}
	}

	/**
	 * Single callback object reused by login and logout; each call overwrites its status and
	 * onComplete, so only the most recent request is answered.
	 */
	private final SessionStatusCallback onSessionStatusCallback = new SessionStatusCallback(
			null, null);

	/**
	 * True only when an active session exists and is opened; a session still opening counts as
	 * logged out.
	 */
	private boolean isLogedIn() {
		return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
	}

	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Receives results of the native share dialog through onActivityResult and turns them into a
	 * success or failure of the shared onComplete, passing the result Bundle along.
	 */
	private final FacebookDialog.Callback onDialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
				Bundle data) {
			Log.debug(TAG, "dialogCallback: onError");
			doShareFail(data);
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.debug(TAG, "dialogCallback: onComplete");
			doShareSuccess(data);
		}
	};

	/**
	 * Does nothing when no callback is set, so a result arriving after resetPendingData is
	 * ignored; otherwise it reports once and clears all pending state.
	 */
	private void doShareFail(Object o) {
		if (onComplete != null) {
			onComplete.onFail(o);
			resetPendingData();
		}
	}

	/**
	 * Mirror of doShareFail for success: one report, then all pending state is cleared.
	 */
	private void doShareSuccess(Object o) {
		if (onComplete != null) {
			onComplete.onSuccess(o);
			resetPendingData();
		}
	}

	/**
	 * Friend-action variant keyed on user_friends. If that grant is present the action runs at
	 * once; if the session is opened but lacks it, a new permission request is made and the action
	 * stays pending until onUiLifecycleHelperStatusCallback sees the token update. With no active
	 * session nothing runs.
	 */
	private void performPublish(PendingAction action) {
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;

			if (hasPublishPermission(PERMISSION_USER)) {
				Log.debug(TAG, "hasPublishPermission: true");
				// We can do the action right away.
				handlePendingAction();
			} else if (session.isOpened()) {
				Log.debug(TAG, "requestNewPublishPermissions");
				// We need to get new permissions, then complete the action
				// when we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, PERMISSION_USER));
			}
		}
	}

	/**
	 * Publish variant keyed on publish_actions. Both session branches return, so the code below
	 * runs only when there is no session, or a session that is neither granted nor opened;
	 * allowNoSession then decides whether the action runs anyway, which lets a status update use
	 * the native share dialog without a Graph permission.
	 */
	private void performPublish(PendingAction action, boolean allowNoSession) {
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
				return;
			} else if (session.isOpened()) {
				// We need to get new permissions, then complete the action when
				// we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, PERMISSION_PUBLISH));
				return;
			}
		}

		if (allowNoSession) {
			pendingAction = action;
			handlePendingAction();
		}
	}

	/**
	 * Reads and clears pendingAction before dispatching, so a repeated status callback cannot run
	 * the same action twice; SEND_GIFT and NONE have no handler and fall through without effect.
	 */
	private void handlePendingAction() {
		Log.debug(TAG, "handlePendingAction");
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but
		// we assume they
		// will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case INVITE_FRIEND:
			doInviteFriends();
			break;
		case POST_PHOTO:
			doPostPhoto();
			break;
		case POST_STATUS_UPDATE:
			postStatusUpdate();
			break;
		case GET_FRIEND:
			doGetFriends();
			break;
		case NONE:
			break;
		case SEND_GIFT:
			break;
		default:
			break;
		}
	}

	/**
	 * True only when the active session's granted permissions contain publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains(PERMISSION_PUBLISH);
	}

	/**
	 * Same check for any named permission, used with user_friends for the invite and friend-list
	 * actions.
	 */
	private boolean hasPublishPermission(String permission) {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains(permission);
	}

	/**
	 * Stores the callback, then continues at once when logged in or logs in first. The
	 * continuation sets onComplete again before performPublish, so the action answers this
	 * request's callback even if another request replaced the field while login was running.
	 */
	private void shareStatusUpdate(IRequestCallback onComplete) {
		this.onComplete = onComplete;
		IRequestCallback onLogin = new IRequestCallback() {

			@Override
			public void onSuccess(Object data) {
				EventFBManager.this.onComplete = onComplete;
				performPublish(PendingAction.POST_STATUS_UPDATE,
						canPresentShareDialog);
			}

			@Override
			public void onFail(Object data) {
				doShareFail(data);
			}
		};

		if (isLogedIn()) {
			onLogin.onSuccess(null);
		} else {
			login(onLogin);
		}

	}

	/**
	 * Picks one of three routes. The native share dialog is tracked by uiHelper so its result
	 * reaches onDialogCallback; with publish_actions granted, a Graph status update is sent and
	 * its outcome shown in an info dialog; otherwise the action is stored again as pending for the
	 * next token update.
	 */
	private void postStatusUpdate() {
		if (canPresentShareDialog) {
			FacebookDialog shareDialog = createShareDialogBuilderForLink()
					.build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else if (hasPublishPermission()) {
			// The message text comes from the status_update string resource with two format
			// arguments, the second being the current date and time.
			final String message = activity
					.getString(R.string.status_update, "LMQ", new Date()
							.toString());
			Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), message, place, tags,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								showInfoDialog("Chia sẻ trạng thái thành công");
							} else {
								showInfoDialog(response.getError()
										.getErrorMessage());
							}
						}
					});
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	/**
	 * Makes sure there is a session and a loaded profile before posting: logged in with a profile
	 * continues at once, logged in without one fetches /me first, and otherwise the user logs in.
	 * The continuation formats message with the user's name, so message is a format string; for
	 * example "%s wins" with the name Ann becomes "Ann wins".
	 */
	private void postPhoto(IRequestCallback onComplete, final Bitmap bitmap,
			final String message) {
		this.onComplete = onComplete;
		IRequestCallback onLogin = new IRequestCallback() {

			@Override
			public void onSuccess(Object data) {
				EventFBManager.this.onComplete = onComplete;
				pendingData = bitmap;
				mess=message;
				mess=String.format(mess, graphUser.getName());
				// Passing false means the upload never runs without a session; it waits for
				// publish_actions instead.
				performPublish(PendingAction.POST_PHOTO, false);
			}

			@Override
			public void onFail(Object data) {
				doShareFail(data);
			}
		};

		if (isLogedIn() && graphUser != null) {
			onLogin.onSuccess(null);
		} else if (isLogedIn()) {
			fletchProfile(onLogin);
		} else {
			login(onLogin);
		}
	}

	/**
	 * Uploads the Bitmap left in pendingData with the formatted caption. Without publish_actions,
	 * or on any exception, the shared callback gets a failure; the outcome of a sent upload is
	 * shown in an info dialog.
	 */
	private void doPostPhoto() {
		Log.debug(TAG, "doPostPhoto");
		try {
			if (hasPublishPermission()) {
				Log.debug(TAG, "doPostPhoto: hasPublishPermission=true");
				Bitmap image = (Bitmap) pendingData;
				Request request = Request.newUploadPhotoRequest(
						Session.getActiveSession(), image,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() == null) {
									showInfoDialog("Chia sẻ thành công");
								} else {
									showInfoDialog(response.getError()
											.getErrorMessage());
								}
							}
						});
				// The caption is added to the request's parameter Bundle after construction and
				// before executeAsync sends it, so the upload carries it as its message field.
				Bundle params = request.getParameters();
				params.putString("message", mess);
				request.executeAsync();
				pendingData = null;
			} else {
				Log.debug(TAG, "doPostPhoto: hasPublishPermission=false");
				doShareFail("permission fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			doShareFail(e);
		}
	}

	/**
	 * Same login-then-act pattern as shareStatusUpdate, using the user_friends variant of
	 * performPublish; pendingData is cleared because an invite carries no payload.
	 */
	private void inviteFriends(IRequestCallback onComplete) {
		this.onComplete = onComplete;
		IRequestCallback onLogin = new IRequestCallback() {

			@Override
			public void onSuccess(Object data) {
				EventFBManager.this.onComplete = onComplete;
				pendingData = null;
				performPublish(PendingAction.INVITE_FRIEND);
			}

			@Override
			public void onFail(Object data) {
				doShareFail(data);
			}
		};

		if (isLogedIn()) {
			onLogin.onSuccess(null);
		} else {
			login(onLogin);
		}
	}
	
	/**
	 * Logs in and loads the profile if needed, then queues GET_FRIEND and calls the given
	 * callback's onSuccess as soon as performPublish returns, before the friend request has
	 * answered. The failure branch calls doShareFail and then the given callback's onFail.
	 */
	private void getFriends(IRequestCallback onComplete) {
		this.onComplete = onComplete;
		IRequestCallback onLogin = new IRequestCallback() {

			@Override
			public void onSuccess(Object data) {
				EventFBManager.this.onComplete = onComplete;
				pendingData = null;
				performPublish(PendingAction.GET_FRIEND);
				onComplete.onSuccess(null);
			}

			@Override
			public void onFail(Object data) {
				doShareFail(data);
				onComplete.onFail(null);
			}
		};

		if (isLogedIn() && graphUser != null) {
			onLogin.onSuccess(null);
		} else if (isLogedIn()) {
			fletchProfile(onLogin);
		} else {
			login(onLogin);
		}
	}

	/**
	 * Opens the invite request dialog only when user_friends is granted; otherwise, or on an
	 * exception, the shared callback fails with a message string or with the exception.
	 */
	private void doInviteFriends() {
		Log.debug(TAG, "doInviteFriends");
		try {
			if (hasPublishPermission(PERMISSION_USER)) {
				Log.debug(TAG, "doInviteFriends: hasPublishPermission=true");
				sendRequestDialog();
				pendingData = null;
			} else {
				Log.debug(TAG, "doInviteFriends: hasPublishPermission=false");
				doShareFail("permission fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			doShareFail(e);
		}
	}
	
	/**
	 * Starts the asynchronous friend request; its answer replaces the list with the friend screen,
	 * and the same permission and exception rules as doInviteFriends apply.
	 */
	private void doGetFriends() {
		Log.debug(TAG, "doGetFriends");
		try {
			if (hasPublishPermission(PERMISSION_USER)) {
				Log.debug(TAG, "doInviteFriends: hasPublishPermission=true");
				requestMyAppFacebookFriends(Session.getActiveSession());
				pendingData = null;
			} else {
				Log.debug(TAG, "doInviteFriends: hasPublishPermission=false");
				doShareFail("permission fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			doShareFail(e);
		}
	}

	/**
	 * Graph path request for me/friends limited to the name field; the set of fields is joined
	 * with commas, so with one entry the fields value is just name.
	 */
	private Request createRequest(Session session) {
		Request request = Request.newGraphPathRequest(session, "me/friends", null);
		// Set a list of requested fields
		Set<String> fields = new HashSet<String>();
		String[] requiredFields = new String[] {
		    "name"
		};
		fields.addAll(Arrays.asList(requiredFields));
		Bundle parameters = request.getParameters();
		parameters.putString("fields", TextUtils.join(",", fields));
		request.setParameters(parameters);
		return request;
	}

	/**
	 * On an error the loading dialog is hidden and the error message shown; on success the friends
	 * are handed to viewListFriend, which hides the loading dialog itself.
	 */
	private void requestMyAppFacebookFriends(Session session)
	{

	Request request = createRequest(session);
	request.setCallback(new Request.Callback() {


	    public void onCompleted(Response response) {
	        if (response.getError() != null) {
	            hideLoading();
	            showInfoDialog(response.getError().getErrorMessage());
	            return;
	        }
	        List<GraphUser> friends = getResults(response);
	        viewListFriend(friends);
	    }
	});

	request.executeAsync();
	}

	/**
	 * Reads the data array of the paged Graph response and views its entries as GraphUser objects
	 * for the friends adapter.
	 */
	private List<GraphUser> getResults(Response response) {
	    GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
	    GraphObjectList<GraphObject> data = multiResult.getData();
	    return data.castToListOf(GraphUser.class);
	}

	
	/**
	 * Uses the content of the first entry of invitesContentModel as the dialog message, so
	 * verifyGetInvitesContent must have loaded at least one item. A result Bundle with a request
	 * id means invites were sent; a Bundle without one means no friend was chosen; a null Bundle
	 * shows nothing.
	 */
	private void sendRequestDialog() {
	    Bundle params = new Bundle();
	    params.putString("message", "Learn how to make your Android apps social");

	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity,
	            Session.getActiveSession(),
	            params))
	            .setTitle("Chọn bạn cần mời")
	            .setMessage(invitesContentModel.items[0].getContent())
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values, FacebookException error) {
	                    if (values != null) {
	                        final String requestId = values.getString("request");
	                        if (requestId != null) {
	                        	showInfoDialog("Mời bạn thành công");
	                        } else {
	                        	showInfoDialog("Không có bạn được chọn");
	                        }
	                    }
	                }

	            })
	            .build();
	    requestsDialog.show();
	}

	/**
	 * Asks /me for the current user, stores it in the static graphUser and then calls onSuccess
	 * with null; a Graph error is passed to onFail as the error object. It is static so the static
	 * nested SessionStatusCallback can call it without an instance.
	 */
	private static void fletchProfile(final IRequestCallback callback) {
		Log.debug("fletchProfile");
		if (Session.getActiveSession() == null) {
			Log.debug("fletchProfile null");
		}
		Request request = new Request(Session.getActiveSession(), "/me", null,
				HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response.getError() == null) {
							EventFBManager.graphUser = response
									.getGraphObjectAs(GraphUser.class);
							if (graphUser != null
									&& graphUser.getId() != null)
							Log.debug("User_Face ID=" + graphUser.getId());
							else Log.debug("User_Face ID null");
							callback.onSuccess(null);
						} else {
							callback.onFail(response.getError());
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Builder for the native share dialog with a fixed name, description and link;
	 * postStatusUpdate builds and presents it.
	 */
	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
		return new FacebookDialog.ShareDialogBuilder(activity)
				.setName("Hello Facebook")
				.setDescription(
						"The 'Hello Facebook' sample application showcases simple Facebook integration")
				.setLink("http://developers.facebook.com/android");
	}

	/**
	 * Entry point to call before anything else: it binds the activity, creates the Facebook
	 * helper, hands the JSON to SDKProperties and copies out the shared key and clock offset used
	 * for signing. When a session is already open it prefetches the profile and ignores the
	 * outcome, so later gift calls can use graphUser.
	 */
	public void setJson(Activity activity, String json) {
		this.activity = activity;
		initEventFBManager(activity);
		SDKProperties.getInstance().setJson(json);
		TOTPUtils_KEY=SDKProperties.getInstance().getSecretKey();
		dTime=SDKProperties.getInstance().getDTime();
		if (isLogedIn())
			fletchProfile(new IRequestCallback() {
				public void onSuccess(Object data) {
				}

				public void onFail(Object data) {
				}
			});
	}
	
	/**
	 * Fetches the sharing rules and shows the share prompt only when some rule's level string
	 * equals the given level; for level 5 a rule "5" matches but "05" does not. The first match
	 * returns, so the prompt appears at most once, and network errors are only logged.
	 */
	private void verifyGetRuleSharing(final int level)
	{
		String url = DOMAIN_NAME + "/?control=facebook&func=get_rule_sharing";
		String paramToken = "facebookget_rule_sharing";
		url=getAPI(url, paramToken);
		DownloadRuleSharingProvider provider = new DownloadRuleSharingProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				if (models != null) {
					ruleSharingModel = (RuleSharingModel) models;
					for (int i = 0; i < ruleSharingModel.itemsLen; i++) {
						if(ruleSharingModel.items[i].level.equals(""+level))
						{
							Log.debug("showShareDialog level="+level);
							showShareDialog();
							return;
						}
					}
					Log.debug("not ShareDialog level="+level);
				}
			}

			@Override
			public void onNetworkError() {
				Log.debug("verifyGetRuleSharing error");
			}
		});
	}

	/**
	 * Loads the invite text behind a loading dialog and, once it arrives, starts the invite flow,
	 * whose request dialog reads that text; a null model ends the flow with the loading dialog
	 * hidden.
	 */
	private void verifyGetInvitesContent() {
		String url = DOMAIN_NAME + "/?control=facebook&func=get_invites_contents";
		String paramToken = "facebookget_invites_contents";
		url=getAPI(url, paramToken);
		showLoading();
		DownloadInvitesContentProvider provider = new DownloadInvitesContentProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
				if (models != null) {
					invitesContentModel = (InvitesContentModel) models;
					Log.debug("invitesContentModel="
							+ invitesContentModel.message);
					inviteFriends();
				}
			}

			@Override
			public void onNetworkError() {
				hideLoading();
				showNetworkErrorDialog();
			}
		});
	}

	/**
	 * Loads the gift catalogue and shows the send-gift screen. On failure, provider codes 104 and
	 * 106 are passed to the host together with the provider message and the event dialog is
	 * closed; any other failure shows the connection error dialog.
	 */
	private void verifyGetListGifts() {
		String url = DOMAIN_NAME + "/?control=facebook&func=get_list_gifts";
		String paramToken = "facebookget_list_gifts";
		url=getAPI(url, paramToken);
		showLoading();

		final DownloadListGiftsProvider provider = new DownloadListGiftsProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
				if (models != null) {
					listGiftsModel = (ListGiftModel) models;
					Log.debug("listGiftsModel=" + listGiftsModel.itemsLen);
					viewSendGift();
				}
			}

			@Override
			public void onNetworkError() {
				hideLoading();
				if(provider.getCode()==104 || provider.getCode()==106)
				{
					((OnEventListener) activity).onEventNotify(provider.getCode(),
							provider.getMsg());
					closeEventDialog(true);

				}
				else
				showNetworkErrorDialog();
			}
		});
	}

	/**
	 * Signs the request with the current user's id. If getting the id throws, for example with no
	 * profile loaded, the exception is logged and url keeps its unsigned value, which is then
	 * requested as is.
	 */
	private void verifyGetListGiftsReceived() {
		Log.debug("verifyGetListGiftsReceived");
		String url = DOMAIN_NAME + "/?control=facebook&func=get_list_gifts_received";
		String paramToken = "facebookget_list_gifts_received";
		try {
			url=getAPI(url, paramToken,"","",graphUser.getId(),"");
		} catch (Exception e1) {
			Log.debug("eeeee");
		}
		showLoading();

		final DownloadListGiftsReceiveProvider provider = new DownloadListGiftsReceiveProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
				if (models != null) {
					listGiftsReceiveModel = (ListGiftReceiveModel) models;
					Log.debug("listGiftsReceiveModel="
							+ listGiftsReceiveModel.itemsLen);
					viewReceiveGift();
				}
			}

			@Override
			public void onNetworkError() {
				hideLoading();
				if(provider.getCode()==104 || provider.getCode()==106)
				{
					((OnEventListener) activity).onEventNotify(provider.getCode(),
							provider.getMsg());
					closeEventDialog(true);

				}
				else
				showNetworkErrorDialog();
			}
		});
	}

	/**
	 * Shared by sending, where gift is empty and to_id is the bracketed list from sendGifts, and
	 * accepting, where gift is set and to_id is the sender. Only the code "100100" shows the
	 * server message; for an accept the received list is then reloaded so the row statuses
	 * refresh.
	 */
	private void verifySendGifts(String item_id, String to_id,
			final String gift) {
		String url = DOMAIN_NAME + "/?control=facebook&func=send_gifts";
		String paramToken = "facebooksend_gifts";
		url=getAPI(url, paramToken,item_id,to_id,graphUser.getId(),gift);
		showLoading();
		final VerifyURLProvider provider = new VerifyURLProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
				if (models != null) {
					VerifyModel verifyModel = (VerifyModel) models;
					if (verifyModel.getString("code").equals("100100")) {
						showInfoDialog(verifyModel.getString("message"));
						if(gift.length()>0)
						verifyGetListGiftsReceived();
					}
				}
			}

			@Override
			public void onNetworkError() {
				hideLoading();
				if(provider.getCode()==104 || provider.getCode()==106)
				{
					((OnEventListener) activity).onEventNotify(provider.getCode(),
							provider.getMsg());
					closeEventDialog(true);

				}
				else
				showNetworkErrorDialog();
			}
		});
	}
	
	/**
	 * Shows the rating prompt only when the returned code is 100140; no loading dialog is shown,
	 * so this check runs out of sight when called from autoRatingDialog.
	 */
	private void verifyGetRateContent() {
		String url = DOMAIN_NAME + "/?control=rate&func=get_rate_content";
		String paramToken = "rateget_rate_content";
		url=getAPI(url, paramToken);
		VerifyURLProvider provider = new VerifyURLProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				if (models != null) {
					VerifyModel verifyModel = (VerifyModel) models;
					if (verifyModel.getInt("code") == 100140)
						showRatingDialog();
				}
			}

			@Override
			public void onNetworkError() {
				Log.debug("verifyGetRateContent error");
			}
		});
	}
	
	/**
	 * Reports the rating to the server behind a loading dialog; the returned model is not
	 * inspected, and a network failure shows the connection error dialog.
	 */
	private void verifyRateStore() {
		String url = DOMAIN_NAME + "/?control=rate&func=rate";
		String paramToken = "raterate";
		url=getAPI(url, paramToken);
		showLoading();
		VerifyURLProvider provider = new VerifyURLProvider();
		provider.setUrl(url);
		provider.getData(new BaseProvider.DataReceivedHandler() {
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
			}

			@Override
			public void onNetworkError() {
				hideLoading();
				showNetworkErrorDialog();
			}
		});
	}
	
	/**
	 * Signed URL with no item, receiver, user or gift parameters; the empty values leave those
	 * parts out of both the hash input and the query.
	 */
	private String getAPI(String url,String paramToken)
	{
		return getAPI(url, paramToken, "", "", "", "");
	}
	
	/**
	 * Appends the SDKProperties fields and the optional ids to the URL and signs them. Non-empty
	 * ids are encoded first, and the same encoded values go into both the hash input and the
	 * query. A fresh time code from getSecretKey is sent as otp and also ends the hash input; when
	 * gift is set, the input additionally ends with the gift and the literal accept_gift, matching
	 * the gift and status parameters.
	 */
	private String getAPI(String url,String paramToken,String item_id, String to_id,String facebook_id, String gift)
	{
		if(item_id.length()>0)
			item_id=Utilities.encodeParam(item_id);
		if(to_id.length()>0)
			to_id=Utilities.encodeParam(to_id);
		if(facebook_id.length()>0)
			facebook_id=Utilities.encodeParam(facebook_id);
		String secretKey=getSecretKey();
		// The order of pieces in the hash input is fixed; changing the order or any piece changes
		// the token computed below.
		String sHash=gift.equals("") ? paramToken + SDKProperties.getInstance().getAccessToken()
				+ SDKProperties.getInstance().getChannel() + SDKProperties.getInstance().getPlatform()+SDKProperties.getInstance().getUserAgent()+SDKProperties.getInstance().getTelco()+SDKProperties.getInstance().getLang() +SDKProperties.getInstance().getIPUser()+SDKProperties.getInstance().getVersion()+SDKProperties.getInstance().getApp()
				+SDKProperties.getInstance().getDeviceID()+sInfoEncode+item_id+to_id+facebook_id+ secretKey
				:paramToken + SDKProperties.getInstance().getAccessToken()
				+ SDKProperties.getInstance().getChannel() + SDKProperties.getInstance().getPlatform()+SDKProperties.getInstance().getUserAgent()+SDKProperties.getInstance().getTelco()+SDKProperties.getInstance().getLang() +SDKProperties.getInstance().getIPUser()+SDKProperties.getInstance().getVersion()+SDKProperties.getInstance().getApp()
				+SDKProperties.getInstance().getDeviceID()+sInfoEncode+item_id+to_id+facebook_id+ secretKey+gift+"accept_gift";
				// The hash input passes through Utilities.decodeParam and then TOTPUtils.getToken
				// with the shared key; the result becomes the token parameter appended last.
				String sToken = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(sHash));
				url+="&access_token="+SDKProperties.getInstance().getAccessToken();
				url+="&channel="+SDKProperties.getInstance().getChannel();
				url+="&platform="+SDKProperties.getInstance().getPlatform();
				url+="&user_agent="+SDKProperties.getInstance().getUserAgent();
				url+="&telco="+SDKProperties.getInstance().getTelco();
				url+="&lang="+SDKProperties.getInstance().getLang();
				url+="&ip_user="+SDKProperties.getInstance().getIPUser();
				url+="&version="+SDKProperties.getInstance().getVersion();
				url+="&app="+SDKProperties.getInstance().getApp();
				url+="&device_id="+SDKProperties.getInstance().getDeviceID();
				url+="&info="+sInfoEncode;
				if(item_id.length()>0)
					url+="&item_id="+item_id;
				if(to_id.length()>0)
					url+="&to_id="+to_id;
				if(facebook_id.length()>0)
					url+="&facebook_id="+facebook_id;
				// secretKey is the same time code that was put into the hash input above, fetched
				// once so the otp value and the token agree even if the time step changes during
				// the call.
				url+="&otp="+secretKey;
				if(!gift.equals(""))
				{
					url+="&gift="+gift;
					url+="&status=accept_gift";
				}
				url+="&token="+ sToken;
				Log.debug("url = " + withoutQuery(url));
				return url;
	}

	// Drops the query string so access tokens and codes stay out of the log
	private static String withoutQuery(String url) {
		// A null URL stays null and a URL without a question mark is returned whole; for example
		// a/b?x=1 becomes a/b.
		if (url == null)
			return null;
		int query = url.indexOf('?');
		return query >= 0 ? url.substring(0, query) : url;
	}
	
	/**
	 * Device time in whole seconds plus the offset dTime, turned into a code by TOTPUtils.getCode
	 * with the shared key; with a device time of 1000 s and a dTime of 30, the code is computed
	 * for 1030.
	 */
	private String getSecretKey() {
		long serverTime = System.currentTimeMillis() / 1000 + dTime;
		String secretKey = TOTPUtils.getCode(TOTPUtils_KEY, serverTime);
		return secretKey;
	}
	
	/**
	 * Takes the shorter screen side and shrinks it: sides up to 450 dp lose a tenth, larger ones
	 * keep 60 percent. A 1080 by 1920 screen at density 3 is 360 dp wide, so the size is 1080
	 * minus 108, which is 972; a 1600 by 2560 screen at density 2 is 800 dp wide, giving 1600
	 * times 60 over 100, which is 960.
	 */
	@SuppressWarnings("deprecation")
	private int getSquareSize() {
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int size;
		if(dpFromPx(w)<dpFromPx(h))
			size=w;
		else
			size=h;
		if(dpFromPx(size)<=450)
			size=size-size/10;
		else
			size=size*60/100;
		return size;
	}

	/**
	 * Pixels divided by the display density; 1080 pixels at density 3 is 360 dp.
	 */
	private float dpFromPx(final float px) {
		return px / activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Four drawable ids wrapped as Integer objects for MainAdapter; their order fixes the row
	 * positions that onListItemClick switches on.
	 */
	private List<Object> getMainListData() {
		List<Object> objects = new ArrayList<Object>();
		int[] icon = { R.drawable.skylight_event_moiban, R.drawable.skylight_event_tangqua,
				R.drawable.skylight_event_nhanqua, R.drawable.skylight_event_danhgiagame };
		for (int j = 0; j < icon.length; j++) {
			objects.add(Integer.valueOf(icon[j]));
		}
		return objects;
	}

	/**
	 * Copies the first itemsLen entries of the loaded catalogue into Item rows; listGiftsModel
	 * must have been filled by verifyGetListGifts first.
	 */
	private List<Item> getGiftListData() {
		List<Item> objects = new ArrayList<Item>();
		for (int j = 0; j < listGiftsModel.itemsLen; j++) {
			Item item = new Item();
			item.icon = listGiftsModel.items[j].icon;
			item.name = listGiftsModel.items[j].name;
			item.item_id = listGiftsModel.items[j].item_id;
			objects.add(item);
		}
		return objects;
	}

	/**
	 * Same copy for received gifts, also carrying gift, status and sender; onListItemClick reads
	 * those values back from the model itself, by the row position.
	 */
	private List<Item> getGiftReceiveListData() {
		List<Item> objects = new ArrayList<Item>();
		for (int j = 0; j < listGiftsReceiveModel.itemsLen; j++) {
			Item item = new Item();
			item.icon = listGiftsReceiveModel.items[j].icon;
			item.name = listGiftsReceiveModel.items[j].name;
			item.item_id = listGiftsReceiveModel.items[j].item_id;
			item.gift = listGiftsReceiveModel.items[j].gift;
			item.status = listGiftsReceiveModel.items[j].status;
			item.sender = listGiftsReceiveModel.items[j].sender;
			objects.add(item);
		}
		return objects;
	}

	/**
	 * Builds a new waiting dialog only when none exists or the last one has been dismissed, so
	 * nested calls keep a single spinner.
	 */
	private void showLoading() {
		if (dlWatting == null || !dlWatting.isShowing()) {
			dlWatting = new MoboDialog(activity, MoboDialog.DialogType.DIALOG_WAITING,
					nSquareSize);
			dlWatting.setMessage("Đang tải...");
			dlWatting.show();
		}
	}

	/**
	 * Dismisses the last loading dialog if one was ever created, so result handlers can call it on
	 * every path whether or not showLoading ran.
	 */
	private void hideLoading() {
		if (dlWatting != null)
			dlWatting.dismiss();
	}

	/**
	 * Each call creates a new OK dialog and stores it in dialogConfirm, replacing the previous
	 * reference; setCancelable lets the back key close it.
	 */
	private void showInfoDialog(String info) {
		dialogConfirm = new MoboDialog(activity, MoboDialog.DialogType.DIALOG_OK,
				nSquareSize);
		dialogConfirm.setCancelable(true);
		dialogConfirm.setOKListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogConfirm.setTitle("Thông báo");
		dialogConfirm.setMessage(info);
		dialogConfirm.show();
	}

	/**
	 * Same dialog shape as showInfoDialog with a fixed connection-error title and message.
	 */
	private void showNetworkErrorDialog() {
		dialogConfirm = new MoboDialog(activity, MoboDialog.DialogType.DIALOG_OK,
				nSquareSize);
		dialogConfirm.setCancelable(true);
		dialogConfirm.setOKListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogConfirm.setTitle("Lỗi kết nối");
		dialogConfirm
				.setMessage("Xin vui lòng kết nối 3G/Internet để thực hiện chức năng này.");
		dialogConfirm.show();
	}

	/**
	 * Status update with a callback that ignores both outcomes.
	 */
	private void shareStatusUpdate() {
		shareStatusUpdate(new IRequestCallback() {
			@Override
			public void onSuccess(Object data) {

			}

			@Override
			public void onFail(Object data) {

			}
		});
	}

	/**
	 * Needs the sharing rules loaded by verifyGetRuleSharing; without them nothing is posted and
	 * only a log line is written. Otherwise it opens the feed dialog with the user's name, or with
	 * a fixed fallback word when no profile name is loaded.
	 */
	private void sharePhoto() {
		if(ruleSharingModel==null)
		{
			Log.debug("Get Rule Sharing error");
		}
		else if(graphUser!=null && graphUser.getName()!=null)
			publishFeedDialog(graphUser.getName());
		else publishFeedDialog("bạn");
	}
	/**
	 * Invite flow whose callback only logs the outcome; user-facing results come from the request
	 * dialog's own info dialogs.
	 */
	private void inviteFriends() {
		inviteFriends(new IRequestCallback() {
			@Override
			public void onSuccess(Object data) {
				Log.debug(TAG,"invite ok");
			}

			@Override
			public void onFail(Object data) {
				Log.debug(TAG,"invite fail");
			}
		});
	}
	
	/**
	 * onSuccess shows the loading dialog; viewListFriend or the error branch of
	 * requestMyAppFacebookFriends hides it once the friend request answers.
	 */
	private void getFriendsPlayGame() {
		Log.debug(TAG,"getFriendsPlayGame");
		getFriends(new IRequestCallback() {
			@Override
			public void onSuccess(Object data) {
				Log.debug(TAG,"getFriends ok");
				showLoading();
			}

			@Override
			public void onFail(Object data) {
				Log.debug(TAG,"getFriends fail");
			}
		});
	}

	/**
	 * Joins the ids of ticked friends into a bracketed, comma-separated list; ids 1 and 2 give
	 * "1,2," and then "[1,2]". Returns false without a server call when nothing is ticked.
	 */
	private boolean sendGifts() {
		String to_id = "";
		for (int i = 0; i < friendAdapter.getCount(); i++) {
			if (friendAdapter.getItemSelected(i)) {
				to_id += friendAdapter.getItem(i).getId() + ",";
			}
		}
		if (to_id.length() != 0) {
			to_id = "[" + to_id.substring(0, to_id.length() - 1) + "]";
			verifySendGifts(giftAdapter.getItemId(), to_id, "");
			return true;
		} else
			return false;
	}

	/**
	 * Reports the rating to the server, then opens the store page through a market URI; when no
	 * activity handles that scheme, the same page is opened as a web URL.
	 */
	private void ratingStore() {
		verifyRateStore();
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(goToMarket);
		} catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName())));
        }
	}
	
	/**
	 * Same login and profile check as postPhoto, because the received-gift request is signed with
	 * the user's id; failures go to the shared callback.
	 */
	private void doReceiveGift() {
		IRequestCallback onLogin = new IRequestCallback() {

			@Override
			public void onSuccess(Object data) {
				verifyGetListGiftsReceived();
			}

			@Override
			public void onFail(Object data) {
				doShareFail(data);
			}
		};

		if (isLogedIn() && graphUser != null) {
			onLogin.onSuccess(null);
		} else if (isLogedIn()) {
			fletchProfile(onLogin);
		} else {
			login(onLogin);
		}
	}
	
	/**
	 * Public entry for the main event dialog. The font, encoded info and dialog size are set on
	 * the calling thread, then the dialog is built on the UI thread. A finishing activity gets no
	 * dialog; a window token or state error while showing becomes an onEventNotify call with code
	 * 0 and SDKProperties.getMoboID, the same call the dialog makes when it closes.
	 */
	public void openEventDialog(Activity activity,String info) {
		this.activity=activity;
		Log.debug(VERSION_BUILD);
		Log.debug("openEventDialog: "+info);
		regular_font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/HelveticaNeue-Regular.ttf");
		sInfoEncode = Utilities.encodeParam(info);
		nSquareSize=getSquareSize();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!activity.isFinishing()) {
						showEventDialog();
					}
				} catch (WindowManager.BadTokenException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,
							SDKProperties.getInstance().getMoboID());
				} catch (IllegalStateException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,
							SDKProperties.getInstance().getMoboID());
				}
			}
		});
	}
	
	/**
	 * Checks the sharing rules for this level on the UI thread and shows the share prompt only if
	 * one matches; otherwise nothing appears. Error handling matches openEventDialog.
	 */
	public void autoShareDialog(Activity activity,String info,final int level) {
		this.activity=activity;
		nSquareSize=getSquareSize();
		sInfoEncode = Utilities.encodeParam(info);
		Log.debug("autoShareDialog level="+level);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!activity.isFinishing()) {
						verifyGetRuleSharing(level);
					}
				} catch (WindowManager.BadTokenException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,
							SDKProperties.getInstance().getMoboID());
				} catch (IllegalStateException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,
							SDKProperties.getInstance().getMoboID());
				}
			}
		});
	}
	
	/**
	 * Asks the server whether to prompt for a rating and shows the rating dialog only on the
	 * matching code; error handling matches openEventDialog.
	 */
	public void autoRatingDialog(Activity activity,String info) {
		this.activity=activity;
		nSquareSize=getSquareSize();
		sInfoEncode = Utilities.encodeParam(info);
		Log.debug(TAG,"autoRatingDialog");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!activity.isFinishing()) {
						verifyGetRateContent();
					}
				} catch (WindowManager.BadTokenException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,
							SDKProperties.getInstance().getMoboID());
				} catch (IllegalStateException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,
							SDKProperties.getInstance().getMoboID());
				}
			}
		});
	}
	
	/**
	 * Opens the promotion web page dialog on the UI thread; error handling matches
	 * openEventDialog.
	 */
	public void openPromotionDialog(Activity activity,String info) {
		this.activity=activity;
		nSquareSize=getSquareSize();
		sInfoEncode = Utilities.encodeParam(info);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					if(!activity.isFinishing())
					{
						showPromotionDialog();
					}
				} 
				catch (WindowManager.BadTokenException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,SDKProperties.getInstance().getMoboID());
				}
				catch (IllegalStateException e) {
					Log.debug("LMQ","Could not display dialog: "+e);
					((OnEventListener) activity).onEventNotify(0,SDKProperties.getInstance().getMoboID());
				}
			}
		});
	}
	
	/**
	 * Notifies the host with code 0 before dismissing, the same signal the event dialog sends on
	 * close.
	 */
	private void closePromotionDialog(Dialog dialog) {
		((OnEventListener) activity).onEventNotify(0,SDKProperties.getInstance().getMoboID());
		dialog.dismiss();
	}

	/**
	 * Full-screen translucent dialog sized to 90 percent of each screen side; a 1080 by 1920
	 * screen gives 972 by 1728. The web view is kept in a field so the back, forward and refresh
	 * buttons and openWapSite act on the same view, and the signed link is built once and reused
	 * by refresh.
	 */
	@SuppressWarnings("deprecation")
	private void showPromotionDialog() {
		int w=activity.getWindowManager().getDefaultDisplay().getWidth();
		int h=activity.getWindowManager().getDefaultDisplay().getHeight();
		final Dialog promotionDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams lp = promotionDialog.getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		promotionDialog.getWindow().setAttributes(lp);
		promotionDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		promotionDialog.setContentView(R.layout.promotion_dialog);
		promotionDialog.setCancelable(true);
		promotionDialog.getWindow().setLayout(w-w/10, h-h/10);
		promotionDialog.show();

		wvWapsite=(WebView)promotionDialog.findViewById(R.id.wvWapsite);

		FrameLayout flClose=(FrameLayout)promotionDialog.findViewById(R.id.flClose);
		flClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePromotionDialog(promotionDialog);
			}
		});

		FrameLayout flBack=(FrameLayout)promotionDialog.findViewById(R.id.flBack);
		flBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wvWapsite.canGoBack()) {
					wvWapsite.goBack();
				}
			}
		});

		FrameLayout flNext=(FrameLayout)promotionDialog.findViewById(R.id.flNext);
		FrameLayout flReload=(FrameLayout)promotionDialog.findViewById(R.id.flRefresh);
		flNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wvWapsite.canGoForward()) {
					wvWapsite.goForward();
				}
			}
		});
		flReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wvWapsite != null) {
					wvWapsite.loadUrl(link);
				}
			}
		});
		String url = DOMAIN_NAME + "/?control=event&func=get_link";
		String paramToken = "eventget_link";
		url=getAPI(url, paramToken);
		Log.debug("link promotion: "+withoutQuery(url));
		link=url;
		openWapSite(url);
	}

	/**
	 * Rating prompt sized from nSquareSize: width loses an eighth and height a third, so 972 gives
	 * 972 minus 121, which is 851, by 972 minus 324, which is 648. OK records the rating and opens
	 * the store before dismissing; cancel only dismisses.
	 */
	private void showRatingDialog() {
		final Dialog ratingDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams lp = ratingDialog.getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		ratingDialog.getWindow().setAttributes(lp);
		ratingDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		ratingDialog.setContentView(R.layout.rating_dialog);
		ratingDialog.setCancelable(true);
		ratingDialog.getWindow().setLayout(nSquareSize-nSquareSize/8,
				nSquareSize-nSquareSize/3);
		ratingDialog.show();
		ImageView ivRatingCancel = (ImageView) ratingDialog
				.findViewById(R.id.ivRatingCancel);
		ivRatingCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingDialog.dismiss();
			}
		});
		ImageView ivRatingOK = (ImageView) ratingDialog
				.findViewById(R.id.ivRatingOK);
		ivRatingOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingStore();
				ratingDialog.dismiss();
			}
		});
	}

	/**
	 * Share prompt as wide as nSquareSize and two thirds as tall, 972 by 648 for a size of 972; OK
	 * starts doShare and dismisses, cancel only dismisses.
	 */
	private void showShareDialog() {
		final Dialog shareDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		shareDialog.getWindow().setAttributes(lp);
		shareDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		shareDialog.setContentView(R.layout.share_dialog);
		shareDialog.setCancelable(true);
		shareDialog.getWindow().setLayout(nSquareSize, nSquareSize -nSquareSize/3);
		shareDialog.show();
		ImageView ivShareCancel = (ImageView) shareDialog
				.findViewById(R.id.ivShareCancel);
		ivShareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		ImageView ivShareOK = (ImageView) shareDialog
				.findViewById(R.id.ivShareOK);
		ivShareOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
				shareDialog.dismiss();
			}
		});
	}
	/**
	 * Logs in and then posts the feed story; a failed login is ignored, so the prompt simply
	 * closes.
	 */
	private void doShare()
	{
		login(new IRequestCallback() {
			@Override
			public void onSuccess(Object data) {
				sharePhoto();
			}

			@Override
			public void onFail(Object data) {
			}
		});
	}
	/**
	 * Builds the full-screen translucent dialog as a square of nSquareSize, wires every button and
	 * starts on the main screen. On key-down the back key goes to onBackClick and other keys are
	 * left to the dialog; every event that is not a key-down is consumed.
	 */
	private void showEventDialog() {
		mainDialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams lp = mainDialog.getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		mainDialog.getWindow().setAttributes(lp);
		mainDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mainDialog.setContentView(R.layout.main_dialog);
		mainDialog.setCancelable(true);
		mainDialog.getWindow().setLayout(nSquareSize, nSquareSize);
		mainDialog.show();
		mainDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						onBackClick();
						return true;
					}
					default: {
						return false;
					}
					}
				}
				return true;
			}
		});
		rlHeader = (RelativeLayout) mainDialog.findViewById(R.id.rlHeader);
		rlFooter = (RelativeLayout) mainDialog.findViewById(R.id.rlFooter);
		rlFooterAll = (RelativeLayout) mainDialog.findViewById(R.id.rlFooterAll);
		lvContent = (ListView) mainDialog.findViewById(R.id.lvContent);
		lvContent.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(position);
			}
		});
		
		ImageView ivClose = (ImageView) mainDialog.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEventDialog(true);
			}
		});
		ImageView ivCloseAll = (ImageView) mainDialog.findViewById(R.id.ivCloseAll);
		ivCloseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEventDialog(true);
			}
		});
		
		ImageView ivSelectAll = (ImageView) mainDialog.findViewById(R.id.ivSelectAll);
		ivSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// friendAdapter exists only after the friend screen has been opened once, so
				// select-all assumes that screen has been shown.
				friendAdapter.itemSelectedAll();
			}
		});
		
		ivTitle = (ImageView) mainDialog.findViewById(R.id.ivTitle);
		ivBack = (ImageView) mainDialog.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
		ivSend = (ImageView) mainDialog.findViewById(R.id.ivSend);
		ivSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendGifts starts the server call and returns true when at least one friend is
				// ticked; the list then goes back to the gift screen while the request runs.
				if (sendGifts()) {
					viewSendGift();
				}
				else
					showInfoDialog("Xin chọn danh sách bạn chơi!");
			}
		});
		viewMainGift();
	}

	/**
	 * Tells the host the dialog closed through onEventNotify with code 0 and
	 * SDKProperties.getMoboID, then dismisses it.
	 */
	private void closeEventDialog(boolean onNotify) {
		((OnEventListener) activity).onEventNotify(0, SDKProperties
				.getInstance().getMoboID());
		mainDialog.dismiss();
	}
	
	/**
	 * Main screen: header hidden, normal footer shown, list filled with the four menu icons.
	 */
	private void viewMainGift() {
		nType = TYPE_SCREEN_MAIN;
		rlHeader.setVisibility(View.GONE);
		rlFooter.setVisibility(View.VISIBLE);
		rlFooterAll.setVisibility(View.GONE);
		MainAdapter mainAdapter = new MainAdapter(activity, R.layout.main_item,
				getMainListData());
		lvContent.setAdapter(mainAdapter);
	}

	/**
	 * Send-gift screen; giftAdapter is rebuilt from listGiftsModel on every visit, including the
	 * return from the friend list, and the send button stays hidden until a friend list is shown.
	 */
	private void viewSendGift() {
		hideLoading();
		nType = TYPE_SCREEN_SENDGIFT;
		rlHeader.setVisibility(View.VISIBLE);
		rlFooter.setVisibility(View.VISIBLE);
		rlFooterAll.setVisibility(View.GONE);
		ivSend.setVisibility(View.INVISIBLE);
		ivTitle.setImageResource(R.drawable.skylight_event_quatangban);
		giftAdapter = new ItemAdapter(activity, R.layout.gift_item,
				getGiftListData(),false);
		lvContent.setAdapter(giftAdapter);
	}

	/**
	 * Received-gift screen with the same header and title image, built from listGiftsReceiveModel
	 * with the adapter's flag set to true.
	 */
	private void viewReceiveGift() {
		nType = TYPE_SCREEN_RECEIVEGIFT;
		rlHeader.setVisibility(View.VISIBLE);
		rlFooter.setVisibility(View.VISIBLE);
		rlFooterAll.setVisibility(View.GONE);
		ivSend.setVisibility(View.INVISIBLE);
		ivTitle.setImageResource(R.drawable.skylight_event_quatangban);
		giftAdapter = new ItemAdapter(activity, R.layout.gift_item,
				getGiftReceiveListData(),true);
		lvContent.setAdapter(giftAdapter);
	}
	
	/**
	 * Records the gift chosen on the previous screen in giftAdapter before swapping the list to
	 * the friend adapter; sendGifts later reads it back through getItemId. The select-all footer
	 * and the send button become visible here.
	 */
	private void viewListFriend(List<GraphUser> friends) {
		hideLoading();
		nType = TYPE_SCREEN_LISTFRIEND;
		rlFooter.setVisibility(View.INVISIBLE);
		rlFooterAll.setVisibility(View.VISIBLE);
		ivSend.setVisibility(View.VISIBLE);
		ivTitle.setImageResource(R.drawable.skylight_event_dsbanchoi);
		giftAdapter.setItemId(nPosition);
		friendAdapter = new FriendsAdapter(activity, R.layout.friends_item,
				friends);
		lvContent.setAdapter(friendAdapter);
		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * Back goes from either gift screen to the main screen, from the friend list to the send-gift
	 * screen, and from the main screen closes the dialog.
	 */
	private void onBackClick() {
		if (nType == TYPE_SCREEN_SENDGIFT
				|| nType == TYPE_SCREEN_RECEIVEGIFT) {
			viewMainGift();
		} else if (nType == TYPE_SCREEN_LISTFRIEND) {
			viewSendGift();
		} else if (nType == TYPE_SCREEN_MAIN) {
			closeEventDialog(true);
		}
	}

	/**
	 * Stores the clicked row first, so a later friend screen knows the chosen gift. On the main
	 * screen rows 0 to 3 follow the order of icons in getMainListData; a gift row opens the friend
	 * list, a friend row toggles selection, and a received row may be accepted.
	 */
	private void onListItemClick(int position) {
		nPosition = position;
		if (nType == TYPE_SCREEN_MAIN) {
			switch (position) {
			case 0:
				verifyGetInvitesContent();
				break;
			case 1:
				verifyGetListGifts();
				break;
			case 2:
				doReceiveGift();
				break;
			case 3:
				showRatingDialog();
				break;
			default:
				break;
			}
		} else if (nType == TYPE_SCREEN_SENDGIFT) {
			getFriendsPlayGame();
		} else if (nType == TYPE_SCREEN_LISTFRIEND) {
			friendAdapter.itemSelected(position);
		} else if (nType == TYPE_SCREEN_RECEIVEGIFT) {
			// Only rows whose status equals enable, ignoring case, can be accepted; acceptance
			// reuses verifySendGifts with the sender in the receiver field and the gift value set,
			// which selects the accept form of the signed URL.
			if(listGiftsReceiveModel.items[position].status.equalsIgnoreCase("enable"))
				verifySendGifts(listGiftsReceiveModel.items[position].item_id,listGiftsReceiveModel.items[position].sender,listGiftsReceiveModel.items[position].gift);
			else showInfoDialog("Bạn đã nhận quà này hoặc chưa có ai tặng bạn!");
		}
	}
	
	/**
	 * Configures the promotion web view and loads the signed link; the loading dialog is shown
	 * when a page starts and hidden when it finishes or fails.
	 */
	@SuppressWarnings("deprecation")
	private void openWapSite(String link)
	{
		wvWapsite.getSettings().setJavaScriptEnabled(true);
		wvWapsite.getSettings().setAllowFileAccess(true);
		wvWapsite.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		wvWapsite.getSettings().setSavePassword(false);
		wvWapsite.setVerticalScrollBarEnabled(false);
		wvWapsite.getSettings().setUseWideViewPort(true);
		wvWapsite.getSettings().setSupportZoom(true);
		wvWapsite.getSettings().setBuiltInZoomControls(true);
		wvWapsite.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.debug(TAG,"onPageStarted URL: " + withoutQuery(url));
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.debug(TAG,"onPageFinished URL: " + withoutQuery(url));
				super.onPageFinished(view, url);
				hideLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.debug(TAG,"onReceivedError URL: " + withoutQuery(failingUrl));
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.debug(TAG,"onReceivedSslError URL.");
				// The superclass handling of an SSL error cancels the load, after which the
				// loading dialog is hidden.
				super.onReceivedSslError(view, handler, error);
				hideLoading();
			}
			
			// Returning false lets the web view load every new URL itself; the action parameter
			// parsed by Utilities.decodeUrl is only logged.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				Log.debug("LMQ","Redirect URL: " + withoutQuery(url));
				Bundle values = Utilities.decodeUrl(url);
				String action = values.getString("action");
				if(action!=null)
					Log.debug("LMQ","action: " + action);
				return false;
			}
		});
		wvWapsite.loadUrl(link);
	}
	
	/**
	 * Shared login and logout status callback. Static, so it holds no outer instance and reaches
	 * the profile only through the static fletchProfile and graphUser.
	 */
	static final class SessionStatusCallback implements Session.StatusCallback {
		public FacebookStatus status;
		public IRequestCallback onComplete;

		public SessionStatusCallback(FacebookStatus status,
				IRequestCallback onComplete) {
			this.status = status;
			this.onComplete = onComplete;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// On open, only a LOGIN with a callback triggers the profile fetch, which then calls
			// onComplete; the callback removes itself afterwards so later changes of this session
			// do not fire it again.
			if (session.isOpened()) {
				Log.debug(TAG, "SessionStatusCallback: session is opened");
				if (status == FacebookStatus.LOGIN && onComplete != null) {
					fletchProfile(onComplete);
				}
				session.removeCallback(this);
			} else if (session.isClosed()) {
				Log.debug(TAG, "SessionStatusCallback: session is closed");
				if (status == FacebookStatus.LOGOUT) {
					if (onComplete != null) {
						onComplete.onSuccess(null);
					}
				} else {
					// A close while logging in counts as failure: token data is cleared so the
					// next login starts fresh, and the caller gets the string FB_CLOSE_SESSION.
					session.closeAndClearTokenInformation();
					if (onComplete != null) {
						onComplete.onFail("FB_CLOSE_SESSION");
					}
				}
				session.removeCallback(this);
				// With no active session left, the next login builds and opens a new one.
				Session.setActiveSession(null);
			}
		}
	};
	
	/**
	 * Opens the web feed dialog with a title built from the given name and the app name, plus a
	 * fixed caption, link and picture; the result listener reads post_id when no error is reported
	 * and does nothing further with it.
	 */
	private void publishFeedDialog(String name) {
	    Bundle params = new Bundle();
	    params.putString("name", "chúc mừng "+name+" đã thăng cấp mới ở " +activity.getResources().getString(R.string.app_name));
	    params.putString("caption", "Game hay chơi ngay");
	    params.putString("link", "https://teaser.example/teaser/");
	    params.putString("picture", "http://static.example/assets/image/skylight_share_congratulation.jpg");
	    
	    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,
	            Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    if (error == null) {
	                        // When the story is posted, the result carries the post id
	                        final String postId = values.getString("post_id");
	                    }
	                }

	            })
	            .build();
	    feedDialog.show();
	}

}
