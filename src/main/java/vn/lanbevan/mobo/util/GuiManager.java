/*
 * Drives the SDK's screens inside a single MeDialog bound to the SDK's current activity. After
 * device authorization it chooses which layer to show, swaps layers in the dialog and controls a
 * custom in-dialog keyboard. KeyboardActionListener reports tags 4 to 7 back through
 * resultListenner so this class can hide or switch keyboards. A floating button run by
 * METouchService is shown or hidden by starting the service with a "mebtn" extra on the static
 * mIntent, so initServiceIntent must run before any of those calls. The class also builds simple
 * OK, two-button and non-cancelable action dialogs.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.lanbevan.mobo.model.ModelAuthorizeDevice;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.LayerSelectAccount;
import vn.lanbevan.mobo.view.LayerWelcomeMessage;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.mobo.view.uis.MeDialog;
import vn.lanbevan.mobo.view.uis.ViewCustomKeyboard;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class GuiManager {
	private static final String TAG = "GuiManager";
	/**
	 * The one dialog every layer is shown in. Its owner activity decides whether the singleton is
	 * still usable.
	 */
	private MeDialog mUnitDialog;
	private static GuiManager mManager;
	/**
	 * Holds the latest action dialog built by ShowActionDiaLog or ShowForceActionDiaLog, so
	 * listeners can reach it to dismiss it.
	 */
	public static Dialog dialog;
	
	public static boolean isMeButtonShow = false;
	/**
	 * Cleared by the hide methods and set again by showMeButtonFromService.
	 */
	public static boolean isCanTouchToMeButton = true;
	/**
	 * Created by initServiceIntent and reused for every service start; each putExtras overwrites
	 * the same "mebtn" key.
	 */
	public static Intent mIntent = null;

	// Keyboard variables
	private Keyboard mKeyboard;
	private Keyboard mLowerKeyboard;
	private Keyboard mUpperKeyboard;
	private Keyboard mNumberKeyBoard;
	private Keyboard mCharacterKeyboard;
	private ViewCustomKeyboard mKeyboardView;
	private LayerBase mCurrentLayer;
	
	/**
	 * The slide-in animation is loaded once, while the slide-out animation is loaded anew on every
	 * hide.
	 */
	private Animation animation;
	
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	
	/**
	 * Maps the tags sent by KeyboardActionListener: 4 cancel, 5 shift, 6 number keyboard, 7 number
	 * and character switch. Any other tag is ignored.
	 */
	private ResultListener<ModelReturnMessage> resultListenner = new ResultListener<ModelReturnMessage>() {
		
		@Override
		public void onSuccess(ModelReturnMessage result) {
			switch (result.getTag()) {
			//HideCustomKeyboardTAG
			case 4:
				hideCustomKeyboard();
				break;
			//Change case of character keyboard
			case 5:
				chageShiftkeyboard();
				break;
			//Show number keyboard	
			case 6:
				changeNumberKeyboard();
				break;
			case 7:
				switchNumberAndCharacterKeyboard();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onFail(String errorMessage) {
			mLogger.e(TAG, "Error: "+errorMessage);
		}
	};
	
	public static GuiManager getInstance() {
		// A new instance, with a new dialog and keyboard, is built whenever the dialog's owner
		// activity differs from the SDK's current activity.
		if (mManager == null || mManager.mUnitDialog.getOwnerActivity() != MoboSDK.getInstance().getActivity()) {
			mManager = new GuiManager();
		}
		return mManager;
	}
	
	/**
	 * The dialog must exist before initKeyboard runs, because the keyboard view is looked up
	 * inside it.
	 */
	private GuiManager() {
		mUnitDialog = new MeDialog(MoboSDK.getInstance().getActivity());
		initKeyboard(MoboSDK.getInstance().getActivity());
	}

	public LayerBase getCurrentLayer() {
		return mCurrentLayer;
	}
	
	/**
	 * Reopens the last layer shown, if any, through the same checks as gotoLayer.
	 */
	public void showCurrentDialog() {
		if (mCurrentLayer != null)
			gotoLayer(mCurrentLayer);
	}
	
	public static void initServiceIntent() {
		mIntent = new Intent(MoboSDK.getInstance().getActivity(), METouchService.class);
	}
	
	public void showDialog(final boolean isFirst) {
		// When offline, a retry alert is shown instead. Its button calls showDialog again with the
		// same flag, so the user can keep retrying until a connection exists.
		if (MEUtil.checkConnection(MoboSDK.getInstance().getActivity())) {
			doAuthorize(isFirst);
		} else { 
			final Activity act = MoboSDK.getInstance().getActivity();
			String title = act.getResources()
					.getString(R.string.common_title_report);
			String btnLable1 = act.getResources().getString(
					R.string.error_dialog_button_try_again);
			String content = act.getResources().getString(
					R.string.error_dialog_network_fail);
			
			AlertViewDialog alert = new AlertViewDialog(
					MoboSDK.getInstance().getActivity(), title, content,
					btnLable1, new AlertViewDialog.AlertDialogDelegate() {
						@Override
						public void onButtonClick(AlertViewDialog dialog,
								int tag, int buttonIndex) {
							showDialog(isFirst);
						}
					});
			alert.show();
		}
	}
	
	public void doAuthorize(final boolean isFirst) {
		final Activity act = MoboSDK.getInstance().getActivity();
		// With isFirst false the device check is skipped and the phone input layer opens directly.
		if (isFirst) {
			MoboAPI.getInstance().authorizeDevice(new ResultListener<String>() {

				@Override
				public void onSuccess(String json) {
					Type listType;
					List<ModelAuthorizeDevice> mylist = null;
					Message msg = Message.fromJson(json, Message.class);
					// The account selection layer is chosen only when the code equals "500010" and
					// the data parses to a non-empty list. Every other reply, including an
					// unparseable one, leads to the phone input layer.
					if (msg != null && "500010".equals(msg.getCode())) {
						if (msg != null && msg.getData() != null) {
							listType = new TypeToken<List<ModelAuthorizeDevice>>() {
							}.getType();
							mylist = msg.getDataObject(listType);
						}
					}
					
					if (mylist != null && mylist.size() > 0) {
						gotoLayer(new LayerSelectAccount(act, mylist));
					}else{
						gotoLayer(new LayerInputPhone(act));
					}
				}

				@Override
				public void onFail(String errorMessage) {
					mLogger.e(TAG, "Authorize device error: " + errorMessage);
					// The keyboard and floating button are hidden before the retry alert appears,
					// and its button goes back through showDialog so connectivity is checked
					// again.
					hideCustomKeyboard();
					hideMeButtonFromService();
					// onFail comes on the HTTP thread: the dialog that offers to try again is made on the UI thread
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertViewDialog(act, act.getString(R.string.common_title_report),
									act.getString(R.string.error_dialog_network_fail),
									act.getString(R.string.error_dialog_button_try_again),
									new AlertViewDialog.AlertDialogDelegate() {
										@Override
										public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {
											showDialog(isFirst);
										}
									}).show();
						}
					});
				}
			});
		} else {
			gotoLayer(new LayerInputPhone(act));
		}
	}
	
	/**
	 * Stops the floating button service before dismissing. Unlike hideDialog, it does not bring
	 * the button back.
	 */
	public void destroyDialog() {
		if (mUnitDialog != null) {
			MoboSDK.getInstance().getActivity()
					.stopService(new Intent(MoboSDK.getInstance().getActivity(), METouchService.class));
			mUnitDialog.dismiss();
		}
	}
	
	public void hideDialog() {
		// The button is shown first. The dialog is then hidden on the UI thread, so this method
		// may be called from a background thread.
		showMeButtonFromService();
		if (mUnitDialog != null) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mUnitDialog.hide();	
				}
			});			
		}
	}
	

	public void setCurrentLayer(LayerBase currentLayer) {
		this.mCurrentLayer = currentLayer;
	}
	
	public void gotoLayer(LayerBase layer) {
		// Layers change only when no payment is open or an event is open; otherwise the call does
		// nothing. The keyboard and button are hidden and the layer recorded before the dialog is
		// shown.
		if(!MEUtil.isOpenPayment || MEUtil.isOpenEvent)
		{		
			hideCustomKeyboard();
			hideMeButtonFromService();
			mCurrentLayer = layer;	
			mUnitDialog.goToLayer(layer);
			mUnitDialog.show();
		}
	}

	public void gotoLayer(LayerWelcomeMessage layerWelcomeMessage) {
	}

	public void showWellcomeMessage(String content) {
		mUnitDialog.showWellComeMessage(content);
	}

	// ==================================KeyBoard==================================

	public void chageShiftkeyboard() {
		// Toggles between the lower and upper layouts. From any other layout, such as the default
		// one, it goes to the lower layout.
		if (mKeyboardView.getKeyboard() == mLowerKeyboard) {
			mKeyboardView.setKeyboard(mUpperKeyboard);
		} else {
			mKeyboardView.setKeyboard(mLowerKeyboard);
		}
	}
	public void changeNumberKeyboard() {
		// The number layout is rebuilt on each call. Because switchNumberAndCharacterKeyboard
		// compares by identity, this new object is the one it matches next.
		mNumberKeyBoard = new Keyboard(MoboSDK.getInstance()
				.getActivity(), R.xml.sdk_mobo_keyboard_number);
		mKeyboardView.setKeyboard(mNumberKeyBoard);
	}
	public void switchNumberAndCharacterKeyboard() {
		// From any layout other than the current number layout it goes to the number layout, so
		// the first press from the default layout shows numbers.
		if (mKeyboardView.getKeyboard() == mNumberKeyBoard) {
			mKeyboardView.setKeyboard(mCharacterKeyboard);
		} else {
			mKeyboardView.setKeyboard(mNumberKeyBoard);
		}
	}
	
	private void initKeyboard(Activity activity) {
		// All five layouts are loaded up front and the default one is shown first. Key handling
		// goes to a KeyboardActionListener that reports back through resultListenner.
		mKeyboard = new Keyboard(activity, R.xml.sdk_mobo_keyboard);
		mLowerKeyboard = new Keyboard(activity, R.xml.sdk_mobo_keyboard_lowercase);
		mUpperKeyboard = new Keyboard(activity, R.xml.sdk_mobo_keyboard_uppercase);
		mNumberKeyBoard = new Keyboard(activity, R.xml.sdk_mobo_keyboard_number);
		mCharacterKeyboard = new Keyboard(activity,	R.xml.sdk_mobo_keyboard_character);

		mKeyboardView = (ViewCustomKeyboard) (mUnitDialog.findViewById(R.id.keyboard_view));
		mKeyboardView.setKeyboard(mKeyboard);
		mKeyboardView
				.setOnKeyboardActionListener(new KeyboardActionListener(mUnitDialog, resultListenner));
		loadKeyboardAnimation(activity);
	}

	private void loadKeyboardAnimation(Activity activity) {
		animation = AnimationUtils.loadAnimation(activity,
				R.anim.sdk_mobo_slide_in_bottom);
	}

	public void showKeyboardWithAnimation(int edTag) {
		// Tag 0 gets a fresh default layout and any other tag a fresh lowercase layout. That drops
		// a shift or number state left from before.
		if (edTag == 0) {
			mKeyboard = new Keyboard(MoboSDK.getInstance().getActivity(),
					R.xml.sdk_mobo_keyboard);
			mKeyboardView.setKeyboard(mKeyboard);
		} else {
			mLowerKeyboard = new Keyboard(MoboSDK.getInstance().getActivity(),
					R.xml.sdk_mobo_keyboard_lowercase);
			mKeyboardView.setKeyboard(mLowerKeyboard);
		}
		// The slide-in runs only from GONE, so calls while the keyboard is already showing just
		// swap the layout.
		if(mKeyboardView.getVisibility() == View.GONE){
			mKeyboardView.showWithAnimation(animation);			
		}
	}

	public void hideCustomKeyboard() {
		if(mKeyboardView.getVisibility()== View.VISIBLE){
			Animation m_animation = AnimationUtils.loadAnimation(
					MoboSDK.getInstance().getActivity(),
					R.anim.sdk_mobo_slide_out_bottom);
			mKeyboardView.hideWithAnimation(m_animation);
		}
		// moveViewUp(-1) runs even when the keyboard was already hidden. The layer is read through
		// getInstance, so an activity change rebuilds the manager first.
		LayerBase layer = getInstance().getCurrentLayer();
		if (layer != null) {
			layer.moveViewUp(-1);
		}
	}
	//================================END KeyBoard================================

	public void showOKDialog(String content, String title, String okBTN) {
		// This dialog is kept in a local variable, not in the static field, and the OK text
		// cancels it.
		final Activity active = MoboSDK.getInstance().getActivity();

		final Dialog dialog = new Dialog(active, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.sdk_mobo_dialog_ok);
		dialog.setCancelable(true);
		
		TextView tv_title   = (TextView) dialog.findViewById(R.id.tvMoboDialogTitle);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tvDialogMessage);
		TextView tv_ok      = (TextView) dialog.findViewById(R.id.well_come_text_header);
		tv_title.setText(title);
		tv_content.setText(content);
		tv_ok.setText(okBTN);
		
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	public Dialog ShowActionDiaLog(String title, String content,
			String lab1, String lab2, View.OnClickListener clkbtn1,
			View.OnClickListener clkbtn2) {

		final Activity active = MoboSDK.getInstance().getActivity();
		
		// Stored in the static field and also returned, so the caller's click listeners can
		// dismiss it.
		dialog = new Dialog(active,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.sdk_mobo_dialog_action);
		dialog.setCancelable(true);
		
		TextView tv_title   = (TextView) dialog.findViewById(R.id.tvMoboDialogTitle);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tvDialogMessage);
		TextView button1    = (TextView) dialog.findViewById(R.id.btnMoboDialog1);
		TextView button2    = (TextView) dialog.findViewById(R.id.btnMoboDialog2);
		
		tv_title.setText(title);
		tv_content.setText(content);
		button1.setText(lab1);
		button2.setText(lab2);
		button1.setOnClickListener(clkbtn1);
		button2.setOnClickListener(clkbtn2);
		
		dialog.show();
		
		return dialog;

	}
	public Dialog ShowForceActionDiaLog(String title, String content,
			String lab1, View.OnClickListener clkbtn1) {
		
		final Activity active = MoboSDK.getInstance().getActivity();
		
		dialog = new Dialog(active,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.sdk_mobo_dialog_action_force_update);
		// Back and outside touches cannot close this dialog, so only the button listener can
		// dismiss it.
		dialog.setCancelable(false);
		
		TextView tv_title   = (TextView) dialog.findViewById(R.id.tvMoboDialogTitleForeUpdate);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tvDialogMessageForceUpdate);
		TextView button1    = (TextView) dialog.findViewById(R.id.btnMoboDialog1ForceUpdate);
		
		tv_title.setText(title);
		tv_content.setText(content);
		button1.setText(lab1);
		button1.setOnClickListener(clkbtn1);
		
		
		dialog.show();
		
		return dialog;
		
	}
	
	public void resizeLayer(float x, float y, float width, float height)
	{
		mUnitDialog.resizeWithRatio(x,y,width,height);
	}

	public void showGetHttpFail() {
		// Posted to the UI thread, so network callbacks can call it directly.
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Resources res = MoboSDK.getInstance().getActivity().getResources();
				showOKDialog(res.getString(R.string.error_dialog_network_fail), res.getString(R.string.common_title_report),res.getString(R.string.common_title_ok));
			}
		});
	}

	public MeDialog getMedialog() {
		return mUnitDialog;
	}
	
	public boolean isCanShowMeButtonAndClickToMeMenu(){
		// True only when no layer flag, event or payment is set.
		return (!(LayerBase.showLayerFlag == true || MEUtil.isOpenEvent == true || MEUtil.isOpenPayment == true));	
	}

	// Hide MeButton from service
	public void hideMeButtonFromService() {
		isCanTouchToMeButton = false;
		// State 2 marks the button hidden and state 1 marks it shown. The service receives the
		// matching "mebtn" value on the shared intent.
		METouchService.MeButtonState = 2;
		Bundle myData = new Bundle();
		myData.putString("mebtn", "hideMebtn");
		mIntent.putExtras(myData);
		MoboSDK.getInstance().getActivity().startService(mIntent);
	}

	public void hideMeButtonFromServiceOnPause() {
		isCanTouchToMeButton = false;
		METouchService.MeButtonState = 2;
		
		Bundle myData = new Bundle();
		// Same as hideMeButtonFromService, but the distinct extra lets the service tell a pause
		// apart from an ordinary hide.
		myData.putString("mebtn", "hideMebtnonPause");
		mIntent.putExtras(myData);
		MoboSDK.getInstance().getActivity().startService(mIntent);
	}

	// Show MeButton from service
	public void showMeButtonFromService() {
		isCanTouchToMeButton = true;
		METouchService.MeButtonState = 1;
		// When no activity is set, the flags still change but the service is not started.
		if(MoboSDK.getInstance().getActivity() != null){
			Bundle myData = new Bundle();
			myData.putString("mebtn", "showMebtn");
			mIntent.putExtras(myData);
			MoboSDK.getInstance().getActivity().startService(mIntent);
		}		
	}
}
