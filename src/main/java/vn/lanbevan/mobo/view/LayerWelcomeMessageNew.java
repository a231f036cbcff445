/*
 * Builds the post-login welcome banner from a background view and an inflated layout, with the
 * logo and greeting sized from the screen metrics. On construction it registers the user's token
 * and id for payment and event callbacks, notifies the host activity of the login and fills in the
 * greeting. Three seconds later it animates the background out. When that animation ends it hides
 * the dialog and fires the channel and Appsflyer uploads. Each upload is guarded by a flag or
 * stored preference, so a matching reply stops later repeats.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelGeneralInfo;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MBMenuBackgroundView;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

public class LayerWelcomeMessageNew extends LayerBase {
	
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	MBMenuBackgroundView menuBackground;
	DisplayMetrics displaymetrics;
    private ImageView logoImage;
    private TextView welcomeText;
    float height;
    float width;
	@SuppressWarnings("deprecation")
	public LayerWelcomeMessageNew(Context context) {
		super(context);
		Log.d("LayerWelcomeMessage", "create");
		menuBackground = new MBMenuBackgroundView(context);
		this.addView(menuBackground);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_layer_welcome_message, null);
		this.addView(parentView);
		MoboSDK.getInstance().setJsonForPaymentCallback(ModelMoboUserInfo.getInstance().getUserAccessToken(), ModelMoboUserInfo.getInstance().getUserId());
		MoboSDK.getInstance().setJsonForEventCallback(ModelMoboUserInfo.getInstance().getUserAccessToken(), ModelMoboUserInfo.getInstance().getUserId());
		displaymetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// For a 1080x1920 screen, height becomes 345.6 and width 864, and resizeLayer receives
		// 108, 108, 864 and 345.6.
		height = displaymetrics.heightPixels * 0.18f;
		width = displaymetrics.widthPixels * 0.8f;
		GuiManager.getInstance().resizeLayer(displaymetrics.widthPixels * 0.1f, 
    			displaymetrics.widthPixels * 0.1f,
    			displaymetrics.widthPixels * 0.8f,
    			height);
		// These lookups must come before callback and showWelcomeMessage, because
		// showWelcomeMessage writes into welcomeText.
		logoImage = (ImageView) parentView.findViewById(R.id.logo_image);
		welcomeText = (TextView) parentView.findViewById(R.id.welcome_text);
	    callback(ModelMoboUserInfo.getInstance().getUserAccessToken());
	    showWelcomeMessage();
	    
	    int gap = 8;
	    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) logoImage.getLayoutParams();
	    // The logo is a square 16 px smaller than the banner height. With height 345.6 the cast
	    // truncates to 345, giving 329 px, placed 8 px from the left and top.
	    lp.width = lp.height = (int)height - 16;  
	    lp.leftMargin = gap;
	    lp.topMargin = gap;
	    logoImage.setLayoutParams(lp);
	    MEUtil.setFontAuto(parentView);

		showLayerFlag = false;
		// After 3000 ms the background slides right to left, and the greeting is hidden at once
		// rather than waiting for the animation to finish.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				menuBackground.runAnimation(MBMenuBackgroundView.RIGHT_TO_LEFT, new MBMenuBackgroundView.MBMenuDoneAniationListener() {
					
					@Override
					public void doneAnimation() {
						// The dialog is hidden only after the slide animation reports completion.
						GuiManager.getInstance().hideDialog();
						showLayerFlag = false;
						
						// send channel update
						if(MEUtil.flagSendChanelAPI){
							String channel = ModelGeneralInfo.getInstance().getChannel();
							String refferer = MEUtil.referrer;
							String at = ModelMoboUserInfo.getInstance().getUserAccessToken();
							MoboAPI.getInstance().updateChannel(channel, refferer, at, new ResultListener<String>() {
								
								@Override
								public void onSuccess(String arg0) {
									// The flag is cleared only on success, so a failure leaves it
									// set and a later welcome retries the update.
									MEUtil.flagSendChanelAPI = false;
								}
								
								@Override
								public void onFail(String arg0) {
									
								}
							});
						}
						
						// send api Appsflyer
						String moboSdkAppsflyer = Preference.getInstance().get("mobo_sdk_appsflyer");
						// The stored preference acts as a done-marker: any non-empty value skips
						// the upload.
						if(moboSdkAppsflyer == null || "".equals(moboSdkAppsflyer)){
							String appsflyerData = ModelMoboUserInfo.getInstance().getAppsflyer();
							if(appsflyerData != null && !"".equals(appsflyerData)){
								String at = ModelMoboUserInfo.getInstance().getUserAccessToken();
								MoboAPI.getInstance().appsflyer(appsflyerData, at, new ResultListener<String>() {
									
									@Override
									public void onSuccess(String response) {
										Message message = Message.GSON.fromJson(response, Message.class);
										if(message != null){
											// Only a reply with this code clears the cached data
											// and stores the marker. Other codes, a null parse
											// result or a failure leave both unchanged, so a later
											// welcome sends again.
											if("500220".equals(message.getCode())){
												ModelMoboUserInfo.getInstance().setAppsflyer("");
												Preference.getInstance().save("mobo_sdk_appsflyer", "1");
											}
										}
									}
									
									@Override
									public void onFail(String msg) {}
								});
							}
						}
					}
				});
				welcomeText.setVisibility(View.INVISIBLE);
			}
		}, 3000);
		// clear the layer container background
		GuiManager.getInstance().getMedialog().getLayerContainer().setBackgroundColor(0);
	}
	
	/**
	 * Picks the active or inactive greeting template and fills its placeholder with the
	 * hello-name. It then highlights that same name in bold orange through boldWithColor.
	 */
	public void showWelcomeMessage() {
		String text2Show = "";
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			text2Show = String.format(
						getContext().getResources().getString(R.string.LayerWelcomeMessage_greeting_active),
						ModelMoboUserInfo.getInstance().getSayHelloUser());
		} else {
			text2Show = String.format(
						getContext().getResources().getString(R.string.LayerWelcomeMessage_greeting_inactive),
						ModelMoboUserInfo.getInstance().getSayHelloUser());
		}
		welcomeText.setText(text2Show);
		boldWithColor(welcomeText, "#ff6c00", ModelMoboUserInfo.getInstance().getSayHelloUser());
	}
	
	public void callback(String accessToken) {
		try {
			// The host activity must implement OnLoginListener. Otherwise the ClassCastException
			// is caught and only printed, and the layer carries on without notifying anyone.
			OnLoginListener listener = (OnLoginListener)MoboSDK.getInstance().getActivity();
			listener.onLoginListener(accessToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
