/*
 * Shows a screen where a user who signed in through Facebook enters a phone number to register it.
 * The constructor inflates the layout, fills the welcome text with the stored Facebook name, and
 * requests the profile picture URL, which a static Handler then applies to the avatar view.
 * Tapping the next button sends the Facebook access token and the phone to registerFacebook. The
 * reply is wrapped with tag 103 and routed through GuiManager's current layer into handleMessage.
 * handleMessage picks a dialog or finishes registration by result code, and onButtonClick acts on
 * the dialog's tag, reading the static fullName that handleMessage stored.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelFacebookAvatar;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelRegisterFacebook;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

public class LayerFacebookInputPhone extends LayerBase implements
        AlertViewDialog.AlertDialogDelegate {
    private static final String TAG = "LayerFacebookInputPhone";
    /**
     * Static so the static mHandler can reach it; each new instance overwrites it, so the handler
     * updates the avatar of the most recently built layer.
     */
    private static ViewCircleImageView avatarFb;
    private Button loginButton;
    private EditText phone;
    private TextView tvWelcome;
    /**
     * Holds the last connect or already-used dialog; the default error branch uses a local
     * variable that shadows this field instead.
     */
    private static AlertViewDialog dialog;
    /**
     * Set from the registration response in the 500016 and 500017 branches and read later in
     * onButtonClick, after the user presses a dialog button.
     */
    private static String fullName = "";
    private boolean isMultiClick = false;
    /**
     * Tracks which tooltip icon is showing: false means the normal icon, true the active one.
     */
    private boolean flagTootip = false;
    private ImageView tooltip;
    private RelativeLayout messLayout;

    private static final int HANDLER_FACEBOOK_AVARTAR_SUCCESS = 1;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that first loads
     * this class; posting through it moves the avatar update onto that thread, whichever thread
     * delivers the HTTP callback.
     */
    private static Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case HANDLER_FACEBOOK_AVARTAR_SUCCESS:
                    // msg.obj is the picture URL string posted from the avatar request's
                    // onSuccess.
                    avatarFb.setImageUrl((String) msg.obj);
                    break;

                default:
                    break;
            }
        };
    };
    Logger mLogger = new Logger(MEUtil.getSdkVersion());

    public LayerFacebookInputPhone(Context context) {
        super(context);
        // Inflated with a null root and then added to this layer, so the layout's root attributes
        // are not resolved against a parent during inflation.
        this.parentView = LayoutInflater.from(context).inflate(
                R.layout.sdk_mobo_facebook_input_phone, null);
        this.addView(parentView);
        loginButton = (Button) parentView
                .findViewById(R.id.well_come_bt_next);
        phone = (EditText) parentView
                .findViewById(R.id.well_come_ed_phone);
        tvWelcome = (TextView) parentView
                .findViewById(R.id.well_come_text_header);
        avatarFb = (ViewCircleImageView) parentView
                .findViewById(R.id.iv_avartar_info);
        messLayout = (RelativeLayout) parentView.findViewById(R.id.mobo_facebook_input_phone_message);
        tooltip = (ImageView) parentView.findViewById(R.id.my_image_custome);

        loginButton.setOnClickListener(this);
        tooltip.setOnClickListener(this);
        // The header text from the layout is used as a format pattern, and the Facebook full name
        // fills its placeholder.
        tvWelcome.setText(String.format(tvWelcome.getText().toString(),
                ModelMoboUserInfo.getInstance().getUserFbFullName()));
        // With redirect=false the Graph endpoint returns JSON describing the picture instead of
        // the image itself, which is why the reply is parsed into ModelFacebookAvatar below.
        String url = "http://graph.facebook.com/"
                + ModelMoboUserInfo.getInstance().getUserFbId()
                + "/picture?type=large&redirect=false";
        HTTPUtils.sendHttpRequest(url, "GET", new ResultListener<String>() {

            @Override
            public void onSuccess(String returnMessage) {
                // This is the SDK's own Message type, fully qualified to keep it apart from the
                // imported android.os.Message used for the handler.
                vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON
                        .fromJson(returnMessage, vn.lanbevan.sdk.lib.Message.class);
                ModelFacebookAvatar mfa = message
                        .getDataObject(ModelFacebookAvatar.class);
                // The URL is stored in the shared user info before the view is updated, so other
                // layers can read it even if this one is gone.
                ModelMoboUserInfo.getInstance()
                        .setUserFbAvatar(mfa.getUrl());
                final Message msg = new Message();
                msg.what = HANDLER_FACEBOOK_AVARTAR_SUCCESS;
                msg.obj = mfa.getUrl();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFail(String errorMessage) {
                // Failure is only logged; the avatar keeps whatever the layout shows by default.
                mLogger.e(TAG, "Facebook http fail: "+errorMessage);
            }
        });
        MEUtil.setFontAuto(parentView);
        showKeyBoard(1, phone, 160);
        phone.addTextChangedListener(new TextWatcher() {
            // Counts beforeTextChanged calls since the last reformat, so only the first edit in a
            // burst schedules the delayed bold.
            int _mcount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _mcount++;
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Example: typing three digits quickly raises the count to 1, 2, 3; only the first
                // afterTextChanged sees 1 and posts the runnable, which runs 700 ms later and
                // resets the count to 0 so the next burst can schedule again.
                if (_mcount == 1) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // s is the Editable passed to the first afterTextChanged in the burst;
                            // its content is read only when the delay ends.
                            bold(phone, s.toString());
                            _mcount = 0;
                            // Moves the caret to the end after reformatting so continued typing
                            // appends rather than inserting mid-text.
                            phone.setSelection(phone.getText()
                                    .length());
                        }
                    }, 700);
                }
            }
        });

    }

    @Override
    public void handleMessage(ModelReturnMessage message) {
        super.handleMessage(message);
        // Only tag 103, the tag onClick attaches to the registerFacebook reply, is handled here;
        // other tags get only the base class handling above.
        switch (message.getTag()) {
            case 103:
                String code = message.getMessage().getCode();
                switch (code) {

                    // Saves the typed phone, then builds a two-button dialog whose content is
                    // formatted with the Facebook name, user id and phone, in that order; tag 1
                    // routes its buttons in onButtonClick.
                    case "500016": {
                        ModelRegisterFacebook mrf = message.getMessage().getDataObject(ModelRegisterFacebook.class);
                        fullName = mrf.getFullname();
                        ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
                        String titleConnectRequire = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_title);
                        String contentConnectRequire = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_content);
                        contentConnectRequire = String.format(contentConnectRequire, ModelMoboUserInfo.getInstance().getUserFbFullName(), ModelMoboUserInfo.getInstance().getUserId(), phone.getText().toString());
                        String leftConnectRequire = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_left_button);
                        String rightConnectRequire = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_right_button);
                        dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(),
                                titleConnectRequire, contentConnectRequire, leftConnectRequire,
                                rightConnectRequire, this);
                        // The bolded strings match the format arguments one for one, so the
                        // inserted values stand out in the dialog text.
                        String[] str_bold = new String[3];
                        str_bold[0] = ModelMoboUserInfo.getInstance().getUserFbFullName();
                        str_bold[1] = ModelMoboUserInfo.getInstance().getUserId();
                        str_bold[2] = phone.getText().toString();
                        // Bolding is skipped when the dialog has no content view, and the dialog
                        // is still shown unbolded.
                        if (dialog.tv_content != null)
                            bold(dialog.tv_content, str_bold);
                        dialog.tag = 1;
                        dialog.show();
                    }
                    break;
                    // Formats the content with phone, user id and Facebook name, in that order,
                    // and also bolds the "another phone number" label; tag 2 routes its buttons.
                    case "500017": {
                        ModelRegisterFacebook mrf = message.getMessage().getDataObject(ModelRegisterFacebook.class);
                        fullName = mrf.getFullname();
                        String titleAlreadyUsed = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_title);
                        String contentAlreadyUsed = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_content);
                        contentAlreadyUsed = String.format(contentAlreadyUsed, phone.getText().toString(), ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserFbFullName());
                        String leftAlreadyUsed = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_left_button);
                        String rightAlreadyUsed = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_right_button);
                        dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(),
                                titleAlreadyUsed, contentAlreadyUsed, leftAlreadyUsed,
                                rightAlreadyUsed, this);
                        String[] str_bolds = new String[4];
                        str_bolds[0] = phone.getText().toString();
                        str_bolds[1] = ModelMoboUserInfo.getInstance().getUserId();
                        str_bolds[2] = ModelMoboUserInfo.getInstance().getUserFbFullName();
                        str_bolds[3] = MoboSDK.getInstance().getActivity().getString(R.string.LayerFacebookInputPhone_dialog_another_phone_number);
                        if (dialog.tv_content != null)
                            bold(dialog.tv_content, str_bolds);
                        dialog.tag = 2;
                        dialog.show();
                        break;
                    }
                    // Copies the token, id and name from the response into the shared user info,
                    // marks the user inactive and logged in through Facebook, and persists with
                    // syncDB before moving to the welcome layer.
                    case "500019": {
                        ModelRegisterFacebook mrf = message.getMessage().getDataObject(ModelRegisterFacebook.class);
                        ModelMoboUserInfo.getInstance().setUserAccessToken(mrf.getAccessToken());
                        ModelMoboUserInfo.getInstance().setUserId(mrf.getMoboId());
                        ModelMoboUserInfo.getInstance().setUserFullName(mrf.getFullname());
                        ModelMoboUserInfo.getInstance().setUserActive(false);
                        ModelMoboUserInfo.getInstance().setUserFbLogin(true);
                        ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
                        ModelMoboUserInfo.getInstance().syncDB();
                        GuiManager.getInstance().gotoLayer(new LayerWelcomeMessage(getContext()));
                        break;
                    }
                    // Any other code shows the server's message in a one-button error dialog
                    // tagged -1, which onButtonClick has no branch for.
                    default:
                        String title = getResources().getString(R.string.error_dialog_title);
                        String btnLable = getResources().getString(R.string.error_dialog_button);
                        AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(),
                                title, message.getMessage().getMessage(), btnLable, this);
                        dialog.tag = -1;
                        dialog.show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The result of MEUtil.checkMultiClick decides whether this tap is handled; when it
        // reports a multi-click, the whole tap is ignored.
        isMultiClick = MEUtil.checkMultiClick();
        if (!isMultiClick) {

            if (v.getId() == R.id.well_come_bt_next) {
                // An empty phone field sends nothing and gives the user no feedback.
                if (!"".equals(phone.getText().toString())) {
                    MoboAPI.getInstance().registerFacebook(
                            ModelMoboUserInfo.getInstance().getUserFbAccessToken(),
                            phone.getText().toString(), new ResultListener<String>() {
                                @Override
                                public void onSuccess(String returnMessage) {
                                    // The reply goes to whichever layer is current when it
                                    // arrives, not necessarily this instance, tagged 103 so
                                    // handleMessage can recognise it.
                                    GuiManager.getInstance().getCurrentLayer().handleMessage(new ModelReturnMessage(103, vn.lanbevan.sdk.lib.Message
                                            .fromJson(returnMessage, vn.lanbevan.sdk.lib.Message.class)));
                                }

                                @Override
                                public void onFail(String errorMessage) {
                                    mLogger.e(TAG, "Register Facebook error: "+errorMessage);
                                }
                            });
                }
            } else if (v.getId() == R.id.my_image_custome) {
                if (messLayout.getVisibility() == View.GONE) {
                    messLayout.setVisibility(View.VISIBLE);
                } else {
                    messLayout.setVisibility(View.GONE);
                }
            }
            // A separate if, not an else-if, so a tooltip tap both toggles the message panel above
            // and swaps the icon here.
            if (v == tooltip) {

                if (!flagTootip) {
                    tooltip.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionactive);
                } else {
                    tooltip.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionnormal);
                }
                flagTootip = !flagTootip;
            }
        }

    }

    @Override
    public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {

        if (dialog.tag == 1) {
            if (buttonIndex == 0) {
                dialog.dismiss();
            } else {
                ModelMoboUserInfo.getInstance().setUserFullName(fullName);
                ModelMoboUserInfo.getInstance().setUserFbLogin(true);
                GuiManager.getInstance().gotoLayer(new LayerLogin(MoboSDK.getInstance().getActivity()));

            }
        } else if (dialog.tag == 2) {
            if (buttonIndex == 0) {
                ModelMoboUserInfo.getInstance().setUserFullName(fullName);
                ModelMoboUserInfo.getInstance().clearUserFbInfo();
                ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
                GuiManager.getInstance().gotoLayer(new LayerLogin(MoboSDK.getInstance().getActivity()));

            } else {
                dialog.dismiss();
            }
        }
    }

}
