/*
 * Shows the login screen where a user enters a phone number, picks a listed trial number, or logs
 * in through Facebook or as a guest. The constructor starts the trial-account request, builds the
 * views and attaches a text watcher. Phone, trial-list and guest replies are wrapped with a
 * numeric tag (100 phone, 111 trial list, 120 guest) and passed to handleMessage of the layer
 * GuiManager reports as current. handleMessage writes the reply into the ModelMoboUserInfo
 * singleton, persists it with syncDB and moves to the welcome or login layer, or shows an error
 * dialog. The Facebook path runs a Graph request and then processLoginFacebook instead, and a
 * guest reply with code 500024 holds account data in static fields until the user confirms in the
 * dialog handled by onButtonClick.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.facebook.FacebookService;
import vn.lanbevan.mobo.model.ModelAccountTrial;
import vn.lanbevan.mobo.model.ModelAuthorizeFacebook;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelRegisterQuickly;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * 電話番号入力画面（電話番号・Facebook・ゲストでのログイン）
 */
public class LayerInputPhone extends LayerBase implements AlertViewDialog.AlertDialogDelegate {

    /**
     * 表示するデバッグメッセージにつける
     * プログラムの踏破位置を特定するファイル名
     */
    private static final String TAG = "LayerInputPhone";
    /**
     * Built with the SDK version; used for the failure logs of every request callback in this
     * class.
     */
    Logger mLogger = new Logger(MEUtil.getSdkVersion());
    
    /**
     * The trial-number list, filled by the tag 111 reply and shown inside listPhoneLayout.
     */
    private ListView listPhone;
    private EditText phone;
    private LinearLayout loginFacebook;
    private LinearLayout loginGuest;
    /**
     * Clicking this layout either clears the phone field or toggles the trial list, depending on
     * isQuickDelete.
     */
    private RelativeLayout quickDeleteTextLayout;
    private ImageView quickDeleteText;
    private LinearLayout listPhoneLayout;
    /**
     * Static, so each new instance overwrites it; the tag 111 branch uses it to build the list
     * adapter.
     */
    private static Context mContext;
    
    /**
     * These three static fields carry account data from a guest reply with code 500024 to
     * onButtonClick. They are only overwritten when the reply gives a non-empty value, so an empty
     * value leaves the one from an earlier reply in place.
     */
    private static String tempMoboId;
    private static String tempFullName;
    private static String tempPhoneNo;
    
    /**
     * Replaced by each tag 111 reply with code 500090 and can become null then, which is why
     * onClick checks it for null before reading its size.
     */
    private List<ModelAccountTrial> mylist = new ArrayList<ModelAccountTrial>();
    
    /**
     * Counts beforeTextChanged calls since the last delayed bold; afterTextChanged schedules a
     * bold only while it equals 1, and the scheduled task sets it back to 0.
     */
    private int _mcount = 0;
    
    /**
     * True while the field holds text, so the clear/arrow button empties the field; false means
     * the button toggles the trial list instead.
     */
    private boolean isQuickDelete = false;

    public LayerInputPhone(Context context) {
        super(context);

        mContext = context;
        
        // Starts the trial-account request before the views exist. Its reply is posted to the UI
        // thread and given to the current layer's handleMessage, where tag 111 fills listPhone.
        getLishPhone();
        
        
        // view
        parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_login, null);
     
        // The inflated layout must be added before findViewById below; the buttons and fields all
        // come from parentView.
        addView(parentView);

        // ボタンを取得
        Button btnLogin = (Button) parentView.findViewById(R.id.well_come_bt_next);
        listPhone = (ListView) parentView.findViewById(R.id.listView1);
        // This layer is the click listener for the next button, the clear layout, Facebook and
        // guest login; onClick tells them apart by view id.
        btnLogin.setOnClickListener(this);
        
        phone = (EditText) parentView.findViewById(R.id.well_come_ed_phone);
        quickDeleteText = (ImageView) parentView.findViewById(R.id.well_come_bt_clear);
        quickDeleteTextLayout = (RelativeLayout) parentView.findViewById(R.id.well_come_bt_clear_layout);
        loginFacebook = (LinearLayout) parentView.findViewById(R.id.login_facebook_connect);
        loginGuest = (LinearLayout) parentView.findViewById(R.id.login_now);
        listPhoneLayout = (LinearLayout) parentView.findViewById(R.id.input_phone_list_layout);
        loginFacebook.setOnClickListener(this);
        quickDeleteTextLayout.setOnClickListener(this);
        loginGuest.setOnClickListener(this);
        
        // Prefills the field with the stored user phone when it is neither null nor empty. The
        // cursor is moved to the end both before and after bold, so it ends up after the last
        // character.
        if(ModelMoboUserInfo.getInstance().getUserPhoneNo() != null && !"".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo())){
            phone.setText(ModelMoboUserInfo.getInstance().getUserPhoneNo());
            phone.setSelection(ModelMoboUserInfo.getInstance().getUserPhoneNo().length());
            bold(phone,ModelMoboUserInfo.getInstance().getUserPhoneNo());
            phone.setSelection(ModelMoboUserInfo.getInstance().getUserPhoneNo().length());
        }
        
        // Show keyboard
        showKeyBoard(1, phone);
        // Runs after every view is found, so the font is applied to the whole inflated tree.
        MEUtil.setFontAuto(parentView);
        
        // Picking a trial entry copies its getTemporary value into the field, bolds it, closes the
        // list and shows the down arrow again.
        listPhone.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	ModelAccountTrial modelAccountTrial = (ModelAccountTrial) parent.getItemAtPosition(position);
            	String phoneNo = modelAccountTrial.getTemporary();
            	phone.setText(phoneNo);
            	bold(phone,phoneNo);
            	listPhoneLayout.setVisibility(View.GONE);
            	quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
            }
        });
        
        // The watcher is only attached below, so a number prefilled above does not fire it;
        // isQuickDelete stays false and the arrow icon is shown.
        quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
        
        phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
				// Counts every edit, including those made by setText; a value of 1 in
				// afterTextChanged marks the first edit since the last reset.
				_mcount += 1;
				if(s == null || "".equals(s)){
					quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
				}
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				if(s != null && !"".equals(s)){
					// An empty field shows the down arrow and makes the button toggle the list
					// again.
					if(phone.getText().toString().length() == 0){
		                quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
		                isQuickDelete = false;
					}
	                // Any text switches the button to delete mode and hides the trial list, so
	                // typing closes an open list.
	                if (phone.getText().length() > 0){
    	                quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_input_delete);
    	                listPhoneLayout.setVisibility(View.GONE);
    	                isQuickDelete = true;
	                }
	                
	                // Bold the text shortly after the first change
	                if(_mcount == 1){
                		// Only the first edit of a burst schedules this task; further edits within
                		// 700 ms raise _mcount past 1 and schedule nothing. For example, typing
                		// three digits quickly gives one bold, 700 ms after the first digit, using
                		// the text as it was after that first edit, and then moves the cursor to
                		// the end.
                		Handler handler = new Handler();
                		handler.postDelayed(new Runnable() {
							public void run() {
								bold(phone, s.toString());
                				_mcount = 0;
                				phone.setSelection(phone.getText().length());
							}
						}, 700);
	                }
				}
			}
		});
    }
    /**
     * Fetches the trial accounts. A reply is re-tagged 111 and delivered on the UI thread; a
     * failure is only logged, leaving the list empty.
     */
    public void getLishPhone () {
		MoboAPI.getInstance().getAccountTrial(new ResultListener<String>() {

			@Override
			public void onSuccess(final String result) {
				// answered on the HTTP thread (callWithoutNotify): hand it on on the UI thread, after gotoLayer
				MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The reply goes to whichever layer is current when the runnable runs, not
						// necessarily this instance.
						GuiManager.getInstance().getCurrentLayer()
						.handleMessage(new ModelReturnMessage(111,Message.fromJson(result, Message.class)));
					}
				});
			}

			@Override
			public void onFail(String errorMessage) {
				mLogger.e(TAG, "Fail: " + errorMessage);
			}
			
		});
	}

    /** handleMessage
     * リクエストに対応するレスポンスメッセージを処理する
     * @param modelMessage :レスポンスメッセージ
     */
	@Override
    public void handleMessage(ModelReturnMessage modelMessage) {
    	// The base class handles the message first, then the tag chooses the branch here.
    	super.handleMessage(modelMessage);

        switch(modelMessage.getTag()){
        case 100:
        	
        	// Clears stored user data before any branch, so an error code also leaves the user
        	// info empty.
        	ModelRegisterQuickly data = new ModelRegisterQuickly();
        	
            // 新しいユーザー
        	ModelMoboUserInfo.getInstance().clearUserInfo();
            // Code 500020 is treated as a new user: phone, id and token are stored, the user is
            // marked inactive, and the welcome layer follows.
            if("500020".equals(modelMessage.getMessage().getCode())) {
            	
	            ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
	            Preference.getInstance().save("mobo_sdk_phone_number",phone.getText().toString());
	            
	            data = modelMessage.getMessage().getDataObject(ModelRegisterQuickly.class);
	             
	            // Id and token are only overwritten when the reply has a non-empty value.
	            if (null != data.getMoboId() && !"".equals(data.getMoboId())) {
	            	ModelMoboUserInfo.getInstance().setUserId(data.getMoboId());
	            }
	            
	            if (null != data.getAcccessToken() && !"".equals(data.getAcccessToken())) {
	            	ModelMoboUserInfo.getInstance().setUserAccessToken(data.getAcccessToken());
	            }
	            ModelMoboUserInfo.getInstance().setUserActive(false);
	            ModelMoboUserInfo.getInstance().syncDB();
	            // Gotoscreen welcome message
	            GuiManager.getInstance().gotoLayer(new LayerWelcomeMessage(getContext()));
	        }
            else if ("100".equals(modelMessage.getMessage().getCode())) {

                ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
                Preference.getInstance().save("mobo_sdk_phone_number",phone.getText().toString());

                data = modelMessage.getMessage().getDataObject(ModelRegisterQuickly.class);

                if(null != data.getMoboId() && !"".equals(data.getMoboId())) {
                	ModelMoboUserInfo.getInstance().setUserId(data.getMoboId());
                }

                if(null != data.getFullname() && !"".equals(data.getFullname())) {
                	ModelMoboUserInfo.getInstance().setUserFullName(data.getFullname());
                }

                // Reads the access token and id after the id was updated just above; the token was
                // not set by this reply.
                MoboSDK.getInstance().setJsonForPaymentCallback(ModelMoboUserInfo.getInstance().getUserAccessToken(),
                		ModelMoboUserInfo.getInstance().getUserId());

                ModelMoboUserInfo.getInstance().setUserActive(true);
                ModelMoboUserInfo.getInstance().syncDB();
                // Go to screen login
                GuiManager.getInstance().gotoLayer(new LayerLogin(getContext()));

            } else {
            	// Any other code shows the server message in a one-button dialog.
            	String title = getResources()
                        .getString(R.string.error_dialog_title);
                String btnLable = getResources()
                        .getString(R.string.error_dialog_button);
                AlertViewDialog mWaitDlg = new AlertViewDialog(MoboSDK
                                .getInstance().getActivity(), title, modelMessage
                                .getMessage().getMessage(),btnLable, this);
                // Tag -1 marks dialogs that onButtonClick takes no action on.
                mWaitDlg.tag = -1;
                mWaitDlg.show();
            }
            break;
        case 111:
			if(modelMessage.getMessage() != null){
				// The anonymous TypeToken subclass keeps the generic type so getDataObject can
				// build a List of ModelAccountTrial.
				Type typeToken = new TypeToken<List<ModelAccountTrial>>(){}.getType();
				// Only code 500090 updates the list. A null or empty list sets no adapter, so the
				// previous adapter, if any, stays in place.
				if("500090".equals(modelMessage.getMessage().getCode())){
					mylist  = modelMessage.getMessage().getDataObject(typeToken);
					if(mylist != null) {
						if(mylist.size() > 0 ){
							listPhone.setAdapter(new AdapterInputPhoneListPhoneNumber(mContext, mylist));
						}
					}
				}
			}
        	break;
        case 120:
        	// Guest code 500020 stores id and token, blanks name and phone, marks the user
        	// inactive, syncs, and goes to the welcome layer.
        	if("500020".equals(modelMessage.getMessage().getCode())){
        		// Save PHONE NUMBER into PREFERRENCE KEY
        		Preference.getInstance().save("mobo_sdk_phone_number", phone.getText().toString());
        		
        		ModelRegisterQuickly data1 = modelMessage.getMessage().getDataObject(ModelRegisterQuickly.class);
	             
        		if (null != data1.getMoboId() && !"".equals(data1.getMoboId())) {
	            	ModelMoboUserInfo.getInstance().setUserId(data1.getMoboId());
	            }
	            
	            if (null != data1.getAcccessToken() && !"".equals(data1.getAcccessToken())) {
	            	ModelMoboUserInfo.getInstance().setUserAccessToken(data1.getAcccessToken());
	            }
	            
	            ModelMoboUserInfo.getInstance().setUserFullName("");
	            ModelMoboUserInfo.getInstance().setUserPhoneNo("");
	            ModelMoboUserInfo.getInstance().setUserActive(false);
	            ModelMoboUserInfo.getInstance().syncDB();
	            // Gotoscreen welcome message
	            GuiManager.getInstance().gotoLayer(new LayerWelcomeMessage(getContext()));
        		
        	}else if("500024".equals(modelMessage.getMessage().getCode()))
        	{
        		// 1. ALERT TO USER
        		ModelRegisterQuickly data2 = modelMessage.getMessage().getDataObject(ModelRegisterQuickly.class);
	             
        		 if (null != data2.getFullname() && !"".equals(data2.getFullname())) {
        			 tempFullName = data2.getFullname();
 	            }
	            
	            if (null != data2.getMoboId() && !"".equals(data2.getMoboId())) {
	            	tempMoboId = data2.getMoboId();
	            }
	            
	            if (null != data2.getPhone() && !"".equals(data2.getPhone())) {
	            	tempPhoneNo = data2.getPhone();
	            }
        		
	            
	            String title = getResources()
	                    .getString(R.string.error_dialog_title);
	            String btnLable1 = getResources()
	                    .getString(R.string.error_dialog_button);
	            String btnLable2 = getResources()
	                    .getString(R.string.error_dialog_button_ok);
	            
	            AlertViewDialog mWaitDlg = new AlertViewDialog(MoboSDK
	                            .getInstance().getActivity(), title, modelMessage
	                            .getMessage().getMessage(),btnLable1, btnLable2, this);
	            // Tag 1 is the only tag onButtonClick acts on.
	            mWaitDlg.tag = 1;
	            mWaitDlg.show();
        		
        	}else{
        		String title = getResources()
	                    .getString(R.string.error_dialog_title);
	            String btnLable = getResources()
	                    .getString(R.string.error_dialog_button);
	            AlertViewDialog mWaitDlg = new AlertViewDialog(MoboSDK
	                            .getInstance().getActivity(), title, modelMessage
	                            .getMessage().getMessage(),btnLable, this);
	            mWaitDlg.tag = -1;
	            mWaitDlg.show();
        	}
        	break;
        }
    }
    
    /**
     * Holds the last result of MEUtil.checkMultiClick; when it is true the click is ignored.
     */
    private boolean isMultiClick = false;

	/** Click
     * View.OnClickListenerからこの関数を呼び出します。
     * @param v:クリックされたビュー
     */
    public void onClick(View v) {
    	// The base class sees every click before the multi-click check.
    	super.onClick(v);

        isMultiClick = MEUtil.checkMultiClick();
        if(!isMultiClick){
        	if(v.getId() == R.id.well_come_bt_clear_layout){
	        	// In delete mode the field is emptied; the watcher also resets the icon and flag,
	        	// and they are set here too.
	        	if (isQuickDelete) {
	
	                phone.setText("");
	                quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
	                isQuickDelete = false;
	            } else {
	            	// Without loaded trial accounts the arrow does nothing. Otherwise it toggles
	            	// the list and flips the arrow up or down.
	            	if(null != mylist && mylist.size() > 0) {
	            		if(listPhoneLayout.getVisibility() == View.GONE){
	           				listPhoneLayout.setVisibility(View.VISIBLE);
	           				quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowup);
	                   	}else {
	                   		listPhoneLayout.setVisibility(View.GONE);
	                   		quickDeleteText.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
	                   	}
	            	}
	            }
	        	
        	} else if (v.getId() == R.id.well_come_bt_next)
	        {
	        	// Accepts 10 to 12 characters. For example, 9 digits or 13 digits show the
	        	// invalid-phone dialog, while 10 digits start registerQuickly.
	        	if(phone.getText().toString().length() > 12 || phone.getText().toString().length() < 10) {
	        		
    				String title = getResources().getString(R.string.error_dialog_title);
    	            String content = getResources().getString(R.string.error_dialog_phone_invalid);
    	            String btnLable = getResources().getString(R.string.error_dialog_button_repeat);
    	            AlertViewDialog mWaitDlg = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable, this);
    	            mWaitDlg.tag = -1;
    	            mWaitDlg.show();
    				
    			} else {
    				
    				// A reply is tagged 100 and given to the current layer's handleMessage
    				// directly from the callback; a failure is only logged.
    				MoboAPI.getInstance().registerQuickly(phone.getText().toString(), new ResultListener<String>() {
    						@Override
    						public void onSuccess(String result) {
    							GuiManager.getInstance().getCurrentLayer()
    									.handleMessage( new ModelReturnMessage( 100,
    													Message.fromJson(result, Message.class)));
    						}
    						@Override
    						public void onFail(String errorMessage) {
    							mLogger.e(TAG, "Fail: " + errorMessage);
    						}
    				});
	        	}
	        } else if(v.getId() == R.id.login_facebook_connect) {

                // After FacebookService reports success, an open active session is required before
                // the Graph "me" request is made; with no open session nothing further happens.
                FacebookService.login(MoboSDK.getInstance().getActivity(), new FacebookService.IFaceBookListener() {

                    @Override
                    public void onSuccess(final Object oAccessToken) {

                        final Session session = Session.getActiveSession();
                        if (null != session && session.isOpened()) {
                            Request request = Request.newMeRequest(session,
                                    new Request.GraphUserCallback() {
                                            // callback after Graph API response with user
                                        // object
                                                        @Override
                                                        public void onCompleted(GraphUser user,
                                                                                Response response) {
                                        // Session state has changed in the background, causing
                                        // this session
                                        // to
                                        // be closed.
                                        if (session != Session.getActiveSession()
                                                || null == user) {
                                            return;
                                        }

                                        ModelMoboUserInfo.getInstance().setUserFbAccessToken(
                                                session.getAccessToken());
                                        ModelMoboUserInfo.getInstance()
                                                .setUserFbFullName(user.getName());
                                        ModelMoboUserInfo.getInstance().setUserFbId(user.getId());

                                        // The object from FacebookService.login is cast to String
                                        // and sent to the server; the session token stored above
                                        // is a separate value.
                                        processLoginFacebook((String) oAccessToken);
                                    }

                                });

                            Request.executeBatchAsync(request);
                        }
                    }

                    @Override
                    public void onFailed(Exception oEx) {

                    }
                });
                

	        } else if(v.getId() == R.id.login_now) {
	        	// A guest reply is tagged 120 and handled in handleMessage; a failure is only
	        	// logged.
	        	MoboAPI.getInstance().registerGuest(new ResultListener<String>() {
					
					@Override
					public void onSuccess(String result) {
						Log.d(TAG, "Register guest result received");
						GuiManager.getInstance().getCurrentLayer()
						.handleMessage( new ModelReturnMessage( 120, Message.fromJson(result, Message.class)));
					}
					
					@Override
					public void onFail(String errorMessage) {
						mLogger.e(TAG, "Register guest error: " + errorMessage);
					}
				});
	        	
	        }
        }
    }
    
    /**
     * Static, so any code can call it. The dialog is built on the UI thread through runOnUiThread,
     * which lets processLoginFacebook call it from its callback.
     */
    public static void showErrorDialog(final String message) {

        // request main thread.
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                String title =
                        MoboSDK.getInstance().getActivity().getResources()
                                .getString(R.string.error_dialog_title);
                String btnLable =
                        MoboSDK.getInstance().getActivity().getResources()
                                .getString(R.string.error_dialog_button);
                GuiManager.getInstance().showOKDialog(message, title, btnLable);
            }
        });

    }

    @Override
    public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {
        // Only the two-button dialog from guest code 500024 is handled. Button 0 dismisses it; any
        // other index marks the user active, copies the temp fields into the user info and opens
        // the login layer.
        if(dialog.tag == 1) {
            if(buttonIndex == 0) {
                // Cancel dialog
                dialog.dismiss();
            } else {
                ModelMoboUserInfo.getInstance().setUserActive(true);
                ModelMoboUserInfo.getInstance().setUserFullName(tempFullName);
                ModelMoboUserInfo.getInstance().setUserId(tempMoboId);
                ModelMoboUserInfo.getInstance().setUserPhoneNo(tempPhoneNo);
                GuiManager.getInstance().gotoLayer(new LayerLogin(MoboSDK.getInstance().getActivity()));
            }
        }
        
    }
    
    /**
     * Sends the token to the server and branches on the reply code. 500014 opens the Facebook
     * phone-entry layer, 500015 does nothing, and 500013 stores the returned account, marks it as
     * a Facebook login, syncs and shows the welcome layer.
     */
    private void processLoginFacebook(String accessToken) {
        mLogger.d(TAG, "~~> Facebook accesstoken received");
        MoboAPI.getInstance().authorizeFacebook(accessToken, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                Message message = Message.fromJson(result, Message.class);
                switch (message.getCode()) {
                    case "500014":
                        GuiManager.getInstance().gotoLayer(
                                new LayerFacebookInputPhone(MoboSDK.getInstance().getActivity()));
                        
                        return;
                    case "500015":
                        return;
                    case "500013":
                        ModelAuthorizeFacebook modelAuthorizeFacebook = message.getDataObject(ModelAuthorizeFacebook.class);
                        ModelMoboUserInfo.getInstance().setUserAccessToken(modelAuthorizeFacebook.getAccessToken());
                        ModelMoboUserInfo.getInstance().setUserFullName(modelAuthorizeFacebook.getFullname());
                        ModelMoboUserInfo.getInstance().setUserPhoneNo(modelAuthorizeFacebook.getPhone());
                        ModelMoboUserInfo.getInstance().setUserId(modelAuthorizeFacebook.getMoboId());
                        ModelMoboUserInfo.getInstance().setUserActive(modelAuthorizeFacebook.isActive());
                        ModelMoboUserInfo.getInstance().setUserFbLogin(true);
                        ModelMoboUserInfo.getInstance().syncDB();
                        
                        String userName = modelAuthorizeFacebook.getFullname();
						if(userName == null || "".equals(userName)){
							userName = modelAuthorizeFacebook.getMoboId();
						}

						GuiManager.getInstance().gotoLayer(
								new LayerWelcomeMessage(MoboSDK.getInstance().getActivity()));
                        
                        return;
                }

                // Show message
                showErrorDialog(message.getMessage());
            }

            @Override
            public void onFail(String errorMessage) {
                // A transport failure is only logged, and the user stays on this screen.
                mLogger.e(TAG, "Authorize Facebook error: " + errorMessage);
            }

        });
    }
}
