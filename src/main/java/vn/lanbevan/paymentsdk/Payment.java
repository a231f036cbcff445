/*
 * Runs a payment dialog on top of a host Activity. It downloads a list of payment methods from a
 * server, shows them in one square dialog, and walks the user through card, bank, SMS, in-app, web
 * and promotion flows. openPaymentDialog stores the activity and callback, then getPaymentList
 * loads the shared static paymentModel, and only a non-null reply leads to showPaymentDialog,
 * which binds every view. From then on, list taps and back presses switch screens by changing view
 * visibility, with adapter.type, pos, isSelectedItem and preTitle recording where the user is.
 * Each server request builds a query string and token from PaymentSDKProperties, the key and clock
 * offset cached by setJson, and a time code, and reports outcomes to the host through OnSdkNotify.
 */
package vn.lanbevan.paymentsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.me.billing.MeBillingActivity;
import com.me.model.BaseModel;
import com.me.model.FormItemModel;
import com.me.model.PaymentINAPPModel;
import com.me.model.PaymentItemModel;
import com.me.model.PaymentModel;
import com.me.model.PaymentPromotionModel;
import com.me.model.PaymentSMSModel;
import com.me.model.PaymentWapModel;
import com.me.model.PromotionItemModel;
import com.me.model.VerifyModel;
import com.me.provider.BaseProvider.DataReceivedHandler;
import com.me.provider.DownloadPaymentListProvider;
import com.me.provider.VerifyURLProvider;
import com.me.utils.ImageLoader;
import com.me.utils.Log;
import com.me.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.paymentsdk.MoboDialog.DialogType;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.OnSdkNotify;
import vn.lanbevan.sdk.lib.TOTPUtils;

/**
 * One shared instance holds all dialog state. paymentModel and dTime are static, so a new download
 * replaces the model that every later screen and request reads.
 */
public class Payment {
	/**
	 * Prefix of every request URL built below; each request appends its own control and func pair
	 * and then its query parameters.
	 */
	public static final String DOMAIN_NAME = "https://service.paygate.example";
	private static final String TAG = "PaymentSDK";
	/**
	 * Pay-type keys that mapIndex matches against each server item's getPayType(); the sale and
	 * payment keys are also passed to the adapter as screen keys.
	 */
	public final static String KEY_SCREEN_INAPPPURCHASE = "inapp_google"; 
	public final static String KEY_SCREEN_CARDMOBILE = "card"; 
	public final static String KEY_SCREEN_SMS = "sms"; 
	public final static String KEY_SCREEN_BANK = "banking"; 
	public final static String KEY_SCREEN_WAPSITE = "wap";
	public final static String KEY_SCREEN_SALE = "sale";
	public final static String KEY_SCREEN_PAYMENT = "payment";
	/**
	 * Values stored in adapter.type for the promotion list and the top-level method list.
	 * Sub-lists store the chosen method's index instead, and the listeners compare adapter.type
	 * against both kinds.
	 */
	public static final int TYPE_SCREEN_SALE = 11;
	public static final int TYPE_SCREEN_PAYMENT = 10;
	private  Activity activity;
	/**
	 * Passed as the first argument of every OnSdkNotify call and given to the Logger.
	 */
	private static final String VERSION_BUILD = "PaymentSDK_V1.0.0_201412301000";
	
	
	private static Payment instance;
	/**
	 * Most recent method list from the server. getPaymentList and verifyPaymentListPromotion both
	 * overwrite it, and the screens read its items by index.
	 */
	static PaymentModel paymentModel;
	/**
	 * Seconds added to the device clock in getSecretKey; setJson loads it.
	 */
	static long dTime = 0;
	
	// For TOTP Authenticator
	private String TOTPUtils_KEY = "";
	
	/**
	 * True once a card, bank or promotion item has been opened from its list. The back handler
	 * uses it to decide between returning to that list and returning to the main list.
	 */
	public boolean isSelectedItem = false;
	/**
	 * Set after a promotion's payment list has replaced paymentModel. switchMainView then shows
	 * the promotion main view, and verifyBank, verifyCard and verifyGoogleInapp add the form
	 * answers and service id to their requests.
	 */
	public boolean isPayListPromotion = false;
	
	/**
	 * Side in pixels of the square dialog, taken from getSquareSize. getPX scales every size from
	 * it, and each MoboDialog receives it.
	 */
	int nSquareSize = 0;
	/**
	 * Encoded form of the info string passed to openPaymentDialog. It is sent as the info
	 * parameter and is part of every token input.
	 */
	String sInfoEncode = "";
	
	OnSdkNotify onSdkNotify = null;
	
	Logger logger = new Logger(VERSION_BUILD);

	/**
	 * Row models for the adapter. listSMS also holds the promotion rows in
	 * switchPromotionListView, and the card and bank lists are read back by pos when an item
	 * opens.
	 */
	ArrayList<PaymentListModel> listPayment;
	ArrayList<PaymentListModel> listInappPurchase;
	ArrayList<PaymentListModel> listCardMobile;
	ArrayList<PaymentListModel> listSMS;
	ArrayList<PaymentListModel> listBank;

	/**
	 * The current promotion item and its current form step, set by switchPromotionForm and read by
	 * submitPromotionForm. jsonUserInput collects answers across steps, keyed by each form's name,
	 * and nFormInput is the step index.
	 */
	FormItemModel formItemModel;
	PromotionItemModel proItemModel;
	JSONObject jsonUserInput;
	int nFormInput = 0;

	private WebViewClient yourWebViewClient;
	   
	public Logger getLogger(){
		return logger;
	}
	/**
	 * Creates the instance on the first call; every later call returns the same object with its
	 * state.
	 */
	public static Payment getInstance(){
		if (instance==null){
			instance = new Payment();
		}
		return instance;
	}
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private Payment(){
	}
	
	/**
	 * Returns the index of the first item in paymentModel.items (up to len) whose pay type equals
	 * keyScreen. With no match, "sale" yields TYPE_SCREEN_SALE and any other key yields -1.
	 * Example: items typed card, sms give 1 for "sms", -1 for "banking" and 11 for "sale". Callers
	 * compare the result with pos and adapter.type, so paymentModel must already be loaded.
	 */
	private int mapIndex(String keyScreen){
		for (int i = 0; i < paymentModel.len; i++) {
			if (keyScreen.equals(paymentModel.items[i].getPayType())) {
				return i;
			}
		}
		if (keyScreen.equals(KEY_SCREEN_SALE)) {
			return (TYPE_SCREEN_SALE);
		}
		return -1;
	}
	
	/**
	 * Passes the config JSON to PaymentSDKProperties, then caches its secret key and clock offset
	 * here. Later tokens use the values these fields hold when each request is built.
	 */
	public void setJson(String json) {
		PaymentSDKProperties.getInstance().setJson(json); 
		TOTPUtils_KEY = PaymentSDKProperties.getInstance().getSecretKey();
		dTime = PaymentSDKProperties.getInstance().getDTime();
	}
	
	/**
	 * Returns 90% of the shorter screen side, using integer division. Example: 1080 wide by 1920
	 * high gives 1080 - 108 = 972. At 1920 by 1080 the height is the smaller side, so the result
	 * is again 972.
	 */
	private int getSquareSize() {
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		Log.debug("LMQ", w + " - " + h);
		int nSquareSize = w - w/10;
		if (h < w) {
			nSquareSize = h - h/10;
		}
		
		return nSquareSize;
	}
	
	/**
	 * Entry point for a session. It keeps the activity and callback for the whole session, loads
	 * the font from the app's assets, encodes info once for all requests, and sizes the dialog
	 * before anything is shown. The download starts on the UI thread. If the activity is already
	 * finishing, nothing happens and no callback fires. A BadTokenException or
	 * IllegalStateException raised while starting is reported with code 0 and the ID from
	 * getMoboID().
	 */
	public void openPaymentDialog(Activity activityContext, String info, OnSdkNotify sdkNotify) {
		activity = activityContext;
		onSdkNotify = sdkNotify;
		Log.debug(VERSION_BUILD);
		Log.debug("openPaymentDialog: " + info);
		 
		// showPaymentDialog applies regular_font to every text view, so it has to be loaded first.
		regular_font = Typeface.createFromAsset(activity.getAssets(),"fonts/HelveticaNeue-Regular.ttf");
		
		sInfoEncode = Utilities.encodeParam(info);
		
		// Computed before any dialog exists, so getPX and the waiting dialog shown during the
		// download both have a size.
		nSquareSize = getSquareSize();

		// The request starts on the UI thread even when openPaymentDialog is called from another
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				try {
					if(!activity.isFinishing()) {
						   getPaymentList();
					}
				} catch (BadTokenException e) {
					Log.debug("LMQ", "Could not display dialog: " + e);
					if (onSdkNotify != null) {
						onSdkNotify.onSdkNotify(VERSION_BUILD, 0, 
								PaymentSDKProperties.getInstance().getMoboID());
					}
				} catch (IllegalStateException e) {
					Log.debug("LMQ", "Could not display dialog: " + e);
					if (onSdkNotify != null) {
						onSdkNotify.onSdkNotify(VERSION_BUILD, 0, 
								PaymentSDKProperties.getInstance().getMoboID());
					}
				}
			}
		});		
	}
	
	/**
	 * Dismisses the main dialog. When onNotify is true it first sends code 0 to the callback;
	 * callers pass false when they have already sent a more specific code. mainDialog has to
	 * exist, so this only works after showPaymentDialog.
	 */
	private void closePaymentDialog(boolean onNotify) {
		if (onNotify && onSdkNotify != null) {
			onSdkNotify.onSdkNotify(VERSION_BUILD, 0, 
					PaymentSDKProperties.getInstance().getMoboID());
		}
		
		mainDialog.dismiss();
	}
	

	/**
	 * Every view field below is looked up in showPaymentDialog, so no screen switch can run before
	 * it.
	 */
	Dialog mainDialog;
    ClearableEditText editSeri;
    ClearableEditText editCodePin;
    ClearableEditText editFormInput;

    /**
     * adapter.type names the current list screen: TYPE_SCREEN_PAYMENT, TYPE_SCREEN_SALE, or the
     * index of a method in paymentModel.items.
     */
    PaymentArrayAdapter adapter;        
    ListView lvContent;
    ListView lvMoney;
    ListView lvFormSelectValue;
    TableLayout tbMoney;
    RelativeLayout rlHeader;
    RelativeLayout relaCard;
    RelativeLayout relaBank;
    RelativeLayout relaMoney;
    RelativeLayout relaFormInput;
    RelativeLayout relaFormSelect;
    RelativeLayout rlMainTitle;
    RelativeLayout rlSubTitle;
    RelativeLayout rlBankChangeMoney2;
    RelativeLayout rlFooter;
    RelativeLayout rlFooterSub;
    RelativeLayout rlFooterPromotion;
    LinearLayout llHeaderMoboID;
    LinearLayout llMyCoins;
    FrameLayout flBack;
     

    Typeface regular_font;
     
    TextView tvMainTitle;
    TextView tvSubTitle;
    TextView tvMyCoins;
    TextView tvListMoney;
    TextView tvBankDisplayMoney;
    TextView tvTableChangeMoney;
    TextView tvDescCoin;
    TextView tvCoinMessage;
    TextView tvChangeMoney_Card;
    TextView tvChangeMoney_Bank;
    TextView tvFormInput;
    TextView tvFormInputInfo;
    TextView tvFormSelectTitle;
    TextView tvFormSelectValue;
    TextView tvFormSelectInfo;
    TextView tvListHeader;
    Button btnCardAccept;
    Button btnBankAccept;
    Button btnContinueCardAccept;
    Button btnFormInputSubmit;
    Button btnFormSelectSubmit;
     
    WebView wvWapsite;
    
    ImageLoader imageLoader;
    /**
     * dlWatting is the current waiting dialog; dialogConfirm is the latest confirm or info dialog.
     */
    MoboDialog dlWatting;
    MoboDialog dialogConfirm;
    
    ImageView ivHeaderLogoMopay;
    
    /**
     * Zero-based row in the current list: the list position minus the header row. The card, bank
     * and promotion screens keep reading it after the tap.
     */
    int pos;
    /**
     * Subtitle to restore when backing out of a detail screen; each detail screen saves the
     * current subtitle here before replacing it.
     */
    String preTitle;
    /**
     * Set when a card top-up succeeds, so the next back press returns to the card form rather than
     * the card list.
     */
    private boolean isAcceptSucc = false;
     
    /**
     * Handles taps on lvContent for every list screen; adapter.type picks the branch.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		PaymentListModel model;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is tvListHeader, added as a list header in showPaymentDialog. It stays in
			// the list even when its height is set to 0, so each real row sits one position later.
			if (position == 0) {
				return;
			}
			pos = position - 1;
			Log.debug("Pos = ", "" + pos);
			// On the top-level list, pos is compared with each method's index to decide which
			// sub-list to build.
			if (adapter.type == TYPE_SCREEN_PAYMENT) {
				// Each branch copies the chosen method's items into row models and hands them to
				// the adapter. switchSubView then sets adapter.type to pos, so the next tap goes
				// to that method's branch further down.
				if (pos == mapIndex(KEY_SCREEN_INAPPPURCHASE)) {
					listInappPurchase	= new ArrayList<PaymentListModel>();
					
					PaymentINAPPModel inappModel = ((PaymentINAPPModel)paymentModel.items[pos]);
					for (int i = 0; i < inappModel.itemsLen; i++) {
						model = new PaymentListModel();
						model.sTitle = inappModel.items[i].getMessage();
						model.sPrice = inappModel.items[i].getMoney();
						model.nImageLogoID = inappModel.getImageLogoID();
						listInappPurchase.add(model);
					}
					adapter.setLists(listInappPurchase);

					switchSubView(pos, KEY_SCREEN_INAPPPURCHASE);
				}
				else if (pos == mapIndex(KEY_SCREEN_CARDMOBILE)) {
					listCardMobile	= new ArrayList<PaymentListModel>();
					
					PaymentItemModel cardModel = ((PaymentItemModel)paymentModel.items[pos]);
					for (int i = 0; i < cardModel.itemsLen; i++) {
						model = new PaymentListModel();
						model.sTitle = cardModel.items[i].getMessage();
						model.sIcon = cardModel.items[i].getIcon();
						model.nImageLogoID = cardModel.items[i].getImageLogoID();
						listCardMobile.add(model);
					}
					adapter.setLists(listCardMobile);

					switchSubView(pos, KEY_SCREEN_CARDMOBILE);
				}
				else if (pos == mapIndex(KEY_SCREEN_SMS)) {
					listSMS	= new ArrayList<PaymentListModel>();
					
					PaymentSMSModel smsModel = ((PaymentSMSModel)paymentModel.items[pos]);
					for (int i = 0; i < smsModel.itemsLen; i++) {
						model = new PaymentListModel();
						model.sTitle = smsModel.items[i].getMessage();
						model.sSubTitle = smsModel.items[i].getDescription();
						model.sPrice = smsModel.items[i].getMoney();
						model.nImageLogoID = smsModel.getImageLogoID();
						listSMS.add(model);
					}
					adapter.setLists(listSMS);

					switchSubView(pos, KEY_SCREEN_SMS);
				}
				else if (pos == mapIndex(KEY_SCREEN_BANK)) {
					listBank	= new ArrayList<PaymentListModel>();
					
					PaymentItemModel bankModel = ((PaymentItemModel)paymentModel.items[pos]);
					for (int i = 0; i < bankModel.itemsLen; i++) {
						model = new PaymentListModel();
						model.sTitle = bankModel.items[i].getMessage();
						model.sIcon = bankModel.items[i].getIcon();
						model.nImageLogoID = bankModel.items[i].getImageLogoID();
						listBank.add(model);
					}
					adapter.setLists(listBank);

					switchSubView(pos, KEY_SCREEN_BANK);
				}
				else if (pos == mapIndex(KEY_SCREEN_WAPSITE)) {
					// The web screen needs a connection. Without one, only the error dialog
					// appears and the main list stays.
					if (Utilities.checkNetworkConnected(activity, false)) {
						switchSubView(pos, KEY_SCREEN_WAPSITE);
						// The web view takes the list's place inside the same dialog.
						lvContent.setVisibility(View.GONE);
						wvWapsite.setVisibility(View.VISIBLE);
						
						PaymentWapModel wapModel = ((PaymentWapModel)paymentModel.items[pos]);

						openWapSite(wapModel.getLink());
					}
					else {
						showNetworkErrorDialog();
					}
				}
			}
			else if (adapter.type == mapIndex(KEY_SCREEN_INAPPPURCHASE)){
				// InApp
				PaymentINAPPModel inappItemModel = ((PaymentINAPPModel)paymentModel.items[mapIndex(KEY_SCREEN_INAPPPURCHASE)]);
				// The tapped product's confirm text, code and transaction id go to the confirm
				// dialog; accepting starts the billing activity.
				showComfirmInappDialog(inappItemModel.items[pos].getConfirm(),
						inappItemModel.items[pos].getCode(), inappItemModel.items[pos].getTransactionID());
			}
			else if (adapter.type == mapIndex(KEY_SCREEN_CARDMOBILE)){
				// Card
				isSelectedItem = true;
				// The method title is saved so that back can restore it after the card form has
				// shown the chosen card's name.
				preTitle = tvSubTitle.getText().toString();
				tvSubTitle.setText(listCardMobile.get(pos).sTitle);
				lvContent.setVisibility(View.GONE);
				relaCard.setVisibility(View.VISIBLE);
				relaBank.setVisibility(View.GONE);
				
				// Chooses numeric or text keyboards for this card's fields and clears them.
				setInputTypeForCard();
				
			}
			else if (adapter.type == mapIndex(KEY_SCREEN_BANK)){
				// Bank
				isSelectedItem = true;
				preTitle = tvSubTitle.getText().toString();
				tvSubTitle.setText(listBank.get(pos).sTitle);
				// Clears any amount picked for an earlier bank, so showComfirmBankDialog asks for
				// one again.
				tvBankDisplayMoney.setText("");
				lvContent.setVisibility(View.GONE);
				relaCard.setVisibility(View.GONE);
				relaBank.setVisibility(View.VISIBLE);
			}
			else if (adapter.type == mapIndex(KEY_SCREEN_SMS)){
				PaymentSMSModel smsModel = ((PaymentSMSModel)paymentModel.items[mapIndex(KEY_SCREEN_SMS)]);
				String msg = smsModel.items[pos].getConfirm();
				String to = smsModel.items[pos].getPhone();
				String body = smsModel.items[pos].getContent();
				// The confirm text, phone number and message body all come from the tapped SMS
				// item; the message is sent only after Yes.
				showComfirmSMSDialog(msg, to, body);
			}
			else if (adapter.type == mapIndex(KEY_SCREEN_SALE)){
				isSelectedItem = true;
				
				// Opens the first form step of the tapped promotion with an empty set of answers.
				switchPromotionForm(false, "");
			}
		} 
	}; 
	
	/**
	 * Shared click handler for the back icon, the card and bank buttons and the rate-table links;
	 * the back key is routed here as well. The back branch undoes one level of the current screen,
	 * judged from adapter.type and from which panel is visible.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == flBack) {
				
				// In-app and SMS have only one level, so back returns to the main list.
				if (adapter.type == mapIndex(KEY_SCREEN_INAPPPURCHASE) ||
						adapter.type == mapIndex(KEY_SCREEN_SMS)) {
					switchMainView();
				}
				else if (adapter.type == mapIndex(KEY_SCREEN_CARDMOBILE)){
					// The rate table was opened from the card form: close it and show the card
					// form again under the card's name.
					if (relaMoney.getVisibility() == View.VISIBLE) {
						relaMoney.setVisibility(View.GONE);
						
						isSelectedItem = true;
						tvSubTitle.setText(listCardMobile.get(pos).sTitle);
						lvContent.setVisibility(View.GONE);
						relaCard.setVisibility(View.VISIBLE);
						relaBank.setVisibility(View.GONE);
					}
					// Card
					else if (isSelectedItem) {
						isSelectedItem = false;
						// After a successful top-up the coins panel is showing. Back shows the
						// card form again under the card's name and sets preTitle to the card
						// method's title, so the following back lands on the card list with that
						// heading.
						if (isAcceptSucc) {
							isAcceptSucc = false;

							isSelectedItem = true;
							tvSubTitle.setText(preTitle);
							preTitle = listPayment.get(mapIndex(KEY_SCREEN_CARDMOBILE)).sTitle;
							lvContent.setVisibility(View.GONE);
							relaCard.setVisibility(View.VISIBLE);
							relaBank.setVisibility(View.GONE);
							llMyCoins.setVisibility(View.GONE);
						}
						else {
							// Leaving the card form: the keyboard is hidden and the adapter is
							// reloaded with the card list and its type.
							hideSoftKeyboard();
							
							lvContent.setVisibility(View.VISIBLE);
							relaCard.setVisibility(View.GONE);
							relaBank.setVisibility(View.GONE);
							tvSubTitle.setText(preTitle);
							adapter.setLists(listCardMobile);
				 			adapter.setType(mapIndex(KEY_SCREEN_CARDMOBILE), KEY_SCREEN_CARDMOBILE);
							adapter.notifyDataSetChanged();
						}
					}
					else {
						switchMainView();
					}
				}
				else if (adapter.type == mapIndex(KEY_SCREEN_BANK)){
					// Bank
					if (lvMoney.getVisibility() == View.VISIBLE) {
						// Bank back steps out one level at a time: amount list, then rate table,
						// then bank form, then bank list, then main list.
						lvMoney.setVisibility(View.GONE);
						btnBankAccept.setVisibility(View.VISIBLE);
					}
					else if (relaMoney.getVisibility() == View.VISIBLE) {
						isSelectedItem = true;
						relaMoney.setVisibility(View.GONE);

						tvSubTitle.setText(listBank.get(pos).sTitle);
						relaBank.setVisibility(View.VISIBLE);
					} 
					else if (isSelectedItem) {
						isSelectedItem = false;
						
						lvContent.setVisibility(View.VISIBLE);
						relaCard.setVisibility(View.GONE);
						relaBank.setVisibility(View.GONE);
						tvSubTitle.setText(preTitle);
						adapter.setLists(listBank);
			 			adapter.setType(mapIndex(KEY_SCREEN_BANK), KEY_SCREEN_BANK);
						adapter.notifyDataSetChanged();
					}   
					else {
						switchMainView();
					}
				}
				else if (adapter.type == mapIndex(KEY_SCREEN_WAPSITE)){
					// The web view is hidden here because switchMainView hides it only outside
					// promotion mode.
					wvWapsite.setVisibility(View.GONE);
					switchMainView();
				}
				else if (adapter.type == mapIndex(KEY_SCREEN_SALE)){
					// A promotion form is open: return to the promotion list, or on to the main
					// list when the list was skipped. On the top-level list itself, back closes
					// the dialog with code 0.
					if (isSelectedItem) {
						isSelectedItem = false;
						switchPromotionListView(true);
					}
					else {
						switchMainView();
					}
				}
				else if (adapter.type == TYPE_SCREEN_PAYMENT) {
					// Dong hoan toan
					closePaymentDialog(true);
				}
			}
			else if (v == btnCardAccept) {
				// Checks the fields and asks for confirmation before verifyCard runs; pos still
				// names the card picked in the list.
				showComfirmCardDialog(pos);
			}
			else if (v == btnBankAccept) {
				showComfirmBankDialog(pos);
			}
			else if (v == tvChangeMoney_Bank) {
				// Each rate link passes its method's index, so showChangeMoney reads that method's
				// exchange rows.
				showChangeMoney(mapIndex(KEY_SCREEN_BANK));
			}
			else if (v == tvChangeMoney_Card) {
				showChangeMoney(mapIndex(KEY_SCREEN_CARDMOBILE));
			}
			else if (v == rlBankChangeMoney2) {
				addListMoney();
			}
			else if (v == btnContinueCardAccept) {
				// Continue after a top-up: the card form comes back under the saved title and the
				// coins panel is hidden.
				tvSubTitle.setText(preTitle);
				lvContent.setVisibility(View.GONE);
				relaCard.setVisibility(View.VISIBLE);
				relaBank.setVisibility(View.GONE);
				llMyCoins.setVisibility(View.GONE);
			}
		} 
	}; 
	
	/**
	 * Scales px by nSquareSize/640 in integer math. The multiplication comes first so small sizes
	 * do not truncate to 0. Example: with nSquareSize 972, getPX(72) = 69984 / 640 = 109.
	 */
	private int getPX(int pxIphone) {
		return nSquareSize*pxIphone/640;
	}
	
	/**
	 * Builds and shows the main dialog from paymentModel, binds and styles every view field
	 * through getPX, and ends on the top-level list. It runs only after a non-null list reply, so
	 * paymentModel is set here. imageLoader is created first because the promotion footer uses it.
	 */
	private void showPaymentDialog(){
		imageLoader = new ImageLoader(activity, "Icon");
		isPayListPromotion = false;
		
		// Starts from a full-screen translucent theme, then cuts the window to an nSquareSize
		// square and dims whatever is behind it to 0.6.
		mainDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams lp = mainDialog.getWindow().getAttributes();
		lp.dimAmount=0.6f;
		mainDialog.getWindow().setAttributes(lp);
		mainDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mainDialog.setContentView(R.layout.payment_dialog);
		mainDialog.setCancelable(true); 
	    mainDialog.getWindow().setLayout(nSquareSize, nSquareSize);
		mainDialog.show();
		
		// A back key press is sent to mOnClickListener as if flBack were tapped, so the hardware
		// key walks the same screen stack. ret starts true, so any event that is not a key-down is
		// consumed as well.
		mainDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = true;
				if (event.getAction()==KeyEvent.ACTION_DOWN){
					switch(keyCode){
					case KeyEvent.KEYCODE_BACK:
						mOnClickListener.onClick(flBack);
						ret = true;
						break;
					default:
						ret = false;
						break;
					}
				}
				return ret;
			}
		});
		
		flBack  			= (FrameLayout) mainDialog.findViewById(R.id.flBack);
		flBack.setOnClickListener(mOnClickListener);
		
		lvContent 			= (ListView) mainDialog.findViewById(R.id.lvContent);
		relaCard 			= (RelativeLayout) mainDialog.findViewById(R.id.relaCard);
		relaBank 			= (RelativeLayout) mainDialog.findViewById(R.id.relaBank);
		relaMoney 			= (RelativeLayout) mainDialog.findViewById(R.id.relaMoney);
		relaFormInput 		= (RelativeLayout) mainDialog.findViewById(R.id.relaFormInput);
		relaFormSelect 		= (RelativeLayout) mainDialog.findViewById(R.id.relaFormSelect);
		
		tvListMoney 		= (TextView) mainDialog.findViewById(R.id.tvListMoney);
		rlBankChangeMoney2 	= (RelativeLayout) mainDialog.findViewById(R.id.rlBankChangeMoney2);
		rlBankChangeMoney2.setOnClickListener(mOnClickListener);
		
		tbMoney 			= (TableLayout) mainDialog.findViewById(R.id.tbMoney);
		wvWapsite 			= (WebView) mainDialog.findViewById(R.id.wvWapsite);
		
		
		// Icon heights scale with the dialog; widths come from the layout.
		ImageView ivClose 	= (ImageView) mainDialog.findViewById(R.id.ivClose);
		FrameLayout.LayoutParams lpClose = (FrameLayout.LayoutParams) ivClose.getLayoutParams();
		lpClose.height 		= getPX(40);
		ivClose.setLayoutParams(lpClose);
		
		ImageView ivBack 	= (ImageView) mainDialog.findViewById(R.id.ivBack);
		FrameLayout.LayoutParams lpBack = (FrameLayout.LayoutParams) ivBack.getLayoutParams();
		lpBack.height 		= getPX(40);
		ivBack.setLayoutParams(lpBack);
		
		FrameLayout flClose	= (FrameLayout) mainDialog.findViewById(R.id.flClose);
		flClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePaymentDialog(true);
			}
		});
		
		lvContent.setOnItemClickListener(mItemClickListener); 
		
		// Tao Medel
		listPayment	= new ArrayList<PaymentListModel>();
				
		// One row per payment method in server order, so a row's position minus one equals the
		// index mapIndex returns for that method.
		for (int i = 0; i < paymentModel.len; i++){
			PaymentListModel model = new PaymentListModel();
			model.sTitle 		= paymentModel.items[i].getTitle();
			model.sIcon			= "";
			model.nImageLogoID 	= paymentModel.items[i].getImageLogoID();
			
			listPayment.add(model);
		}
		// List Header
		tvListHeader = new TextView(activity.getBaseContext());
		tvListHeader.setText(paymentModel.getDescription());
		
		tvListHeader.setGravity(Gravity.CENTER);
		tvListHeader.setTypeface(regular_font, Typeface.BOLD);
		tvListHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(22));
		tvListHeader.setTextColor(0xFF8D8D8D);
		tvListHeader.setHeight(getPX(72));
		// Added before setAdapter at the end of this method, which header views need on older
		// Android versions; the header is always position 0.
		lvContent.addHeaderView(tvListHeader);
		
		
		// Dialog Main Title
		rlHeader  			= (RelativeLayout) mainDialog.findViewById(R.id.rlHeader);
		RelativeLayout.LayoutParams lpHeader = (RelativeLayout.LayoutParams) rlHeader.getLayoutParams(); 
		lpHeader.height 	= getPX(88);
		rlHeader.setLayoutParams(lpHeader);
		 
		rlMainTitle  		= (RelativeLayout) mainDialog.findViewById(R.id.rlMainTitle);
		rlSubTitle  		= (RelativeLayout) mainDialog.findViewById(R.id.rlSubTitle);
		
		ivHeaderLogoMopay	= (ImageView) mainDialog.findViewById(R.id.ivHeaderLogoMopay);
		FrameLayout.LayoutParams lpHeaderLogo = (FrameLayout.LayoutParams) ivHeaderLogoMopay.getLayoutParams();
		lpHeaderLogo.height 	= getPX(52);
		ivHeaderLogoMopay.setLayoutParams(lpHeaderLogo);
		
		tvMainTitle  		= (TextView) mainDialog.findViewById(R.id.tvMainTitle);
		tvMainTitle.setText(paymentModel.getTitle());
		tvMainTitle.setTypeface(regular_font, Typeface.BOLD);
		tvMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvMainTitle.setTextColor(0xFF3E3E3E);
		tvMainTitle.setHeight(getPX(38));
		
		TextView tvHeaderMoboID  		= (TextView) mainDialog.findViewById(R.id.tvHeaderMoboID);
		tvHeaderMoboID.setText("moboID: " + PaymentSDKProperties.getInstance().getMoboID());
		tvHeaderMoboID.setTypeface(regular_font, Typeface.BOLD);
		tvHeaderMoboID.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(20));
		tvHeaderMoboID.setTextColor(0xFF8D8D8D);
		
		TextView tvHeaderMoboID_Start  		= (TextView) mainDialog.findViewById(R.id.tvHeaderMoboID_Start);
		tvHeaderMoboID_Start.setTypeface(regular_font, Typeface.BOLD);
		tvHeaderMoboID_Start.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(20));
		tvHeaderMoboID_Start.setTextColor(0xFF8D8D8D);
		
		TextView tvHeaderMoboID_End  		= (TextView) mainDialog.findViewById(R.id.tvHeaderMoboID_End);
		tvHeaderMoboID_End.setTypeface(regular_font, Typeface.BOLD);
		tvHeaderMoboID_End.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(20));
		tvHeaderMoboID_End.setTextColor(0xFF8D8D8D);
		
		ImageView ivHeaderSet 	= (ImageView) mainDialog.findViewById(R.id.ivHeaderSet);
		LinearLayout.LayoutParams lpHeaderSet = (LinearLayout.LayoutParams) ivHeaderSet.getLayoutParams();
		lpHeaderSet.height 		= getPX(24);
		ivHeaderSet.setLayoutParams(lpHeaderSet);
		
		llHeaderMoboID  	= (LinearLayout) mainDialog.findViewById(R.id.llHeaderMoboID);
		// Tapping the ID header sends code 1 with the ID, then closes without the extra code 0.
		llHeaderMoboID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSdkNotify != null) {
					onSdkNotify.onSdkNotify(VERSION_BUILD, 1, PaymentSDKProperties.getInstance().getMoboID());
				}
				
				closePaymentDialog(false);
			}
		});
		
		// Sub Title
		tvSubTitle  		= (TextView) mainDialog.findViewById(R.id.tvSubTitle);
		tvSubTitle.setText(paymentModel.getTitle());
		tvSubTitle.setTypeface(regular_font, Typeface.BOLD);
		tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(36));
		tvSubTitle.setTextColor(0xFF8D8D8D);
		tvSubTitle.setHeight(getPX(48));
		
		// Dialog Main Footer
		rlFooter  			= (RelativeLayout) mainDialog.findViewById(R.id.rlFooter);
		RelativeLayout.LayoutParams lpFooter = (RelativeLayout.LayoutParams) rlFooter.getLayoutParams();
		lpFooter.height 	= getPX(90);
		rlFooter.setLayoutParams(lpFooter);

		rlFooterSub = (RelativeLayout) mainDialog.findViewById(R.id.rlFooterSub);
		
		ImageView ivFooterLogoMopay	= (ImageView) mainDialog.findViewById(R.id.ivFooterLogoMopay);
		FrameLayout.LayoutParams lpFooterLogo = (FrameLayout.LayoutParams) ivFooterLogoMopay.getLayoutParams();
		lpFooterLogo.height 	= getPX(52);
		ivFooterLogoMopay.setLayoutParams(lpFooterLogo);
		
		TextView tvFooterTitle  		= (TextView) mainDialog.findViewById(R.id.tvFooterTitle);
		tvFooterTitle.setText("Hotline: " + paymentModel.getHotline());
		tvFooterTitle.setTypeface(regular_font, Typeface.BOLD);
		tvFooterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvFooterTitle.setTextColor(0xFF3E3E3E);
		tvFooterTitle.setHeight(getPX(38));
		// The hotline text opens the phone's call screen with the number from the server.
		tvFooterTitle.setOnClickListener(new OnClickListener() {
			public void onClick (View view){
				Utilities.openCallScreen(activity, paymentModel.getHotline());
			}
		});
			
		rlFooterPromotion  = (RelativeLayout) mainDialog.findViewById(R.id.rlFooterPromotion);

		// The promotion footer appears only when the list carries a promotion; its icon is loaded
		// through imageLoader.
		if (paymentModel.promotionModel == null) {
	        Log.debug("paymentModel.promotionModel GONE");
        	rlFooterPromotion.setVisibility(View.GONE);
		}
		else {
	        Log.debug("paymentModel.promotionModel VISIBLE");
	        
        	rlFooterPromotion.setVisibility(View.VISIBLE);
        	
    		ImageView ivFooterLogoPromotion	= (ImageView) mainDialog.findViewById(R.id.ivFooterLogoPromotion);
    		FrameLayout.LayoutParams lpFooterLogoPromotion = (FrameLayout.LayoutParams) ivFooterLogoPromotion.getLayoutParams();
    		lpFooterLogoPromotion.height 	= getPX(36);
    		ivFooterLogoPromotion.setLayoutParams(lpFooterLogoPromotion);

    		imageLoader.DisplayImage(paymentModel.promotionModel.getIcon(), ivFooterLogoPromotion);
    		
    		TextView tvFooterPromotionTitle  		= (TextView) mainDialog.findViewById(R.id.tvFooterPromotionTitle);
    		tvFooterPromotionTitle.setText(paymentModel.promotionModel.getMessage());
    		tvFooterPromotionTitle.setTypeface(regular_font, Typeface.BOLD);
    		tvFooterPromotionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(26));
    		tvFooterPromotionTitle.setTextColor(0xFF3E3E3E);
    		tvFooterPromotionTitle.setHeight(getPX(36));		    		
			
    		Button btFooterPromotionSale 		= (Button) mainDialog.findViewById(R.id.btFooterPromotionSale);
    		btFooterPromotionSale.setTypeface(regular_font, Typeface.BOLD);
    		btFooterPromotionSale.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(24));
    		btFooterPromotionSale.setTextColor(0xFFFFFFFF);
    		btFooterPromotionSale.setHeight(getPX(54));	    
    		
    		btFooterPromotionSale.setText(paymentModel.promotionModel.getText()); 
    		// The button and the whole footer strip both open the promotion list.
    		btFooterPromotionSale.setOnClickListener(new OnClickListener() {
    			@Override
				public void onClick(View v) {
    				Log.debug("On promotion button");
    				switchPromotionListView(false);
    			}
    		});

    		rlFooterPromotion.setOnClickListener(new OnClickListener() {
    			@Override
				public void onClick(View v) {
    				Log.debug("On promotion");
    				switchPromotionListView(false);
    			}
    		});
		}
          
		// Sale
		tvFormInputInfo 		= (TextView) mainDialog.findViewById(R.id.tvFormInputInfo);
		tvFormSelectInfo 		= (TextView) mainDialog.findViewById(R.id.tvFormSelectInfo);
		
		tvFormSelectTitle 		= (TextView) mainDialog.findViewById(R.id.tvFormSelectTitle);
		tvFormSelectTitle.setTypeface(regular_font);
		tvFormSelectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvFormSelectTitle.setTextColor(0xFF494949);

		tvFormSelectValue 		= (TextView) mainDialog.findViewById(R.id.tvFormSelectValue);
		tvFormSelectValue.setTypeface(regular_font, Typeface.BOLD);
		tvFormSelectValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvFormSelectValue.setTextColor(0xFF3B3939);
		
		lvFormSelectValue = (ListView) mainDialog.findViewById(R.id.lvFormSelectValue);
		
		tvFormInput 		= (TextView) mainDialog.findViewById(R.id.tvFormInput);
		tvFormInput.setTypeface(regular_font);
		tvFormInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvFormInput.setTextColor(0xFF494949);

		editFormInput 		= (ClearableEditText) mainDialog.findViewById(R.id.editFormInput);
		editFormInput.setTypeface(regular_font, Typeface.BOLD);
		editFormInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		editFormInput.setTextColor(0xFF3B3939);
		
		btnFormSelectSubmit = (Button) mainDialog.findViewById(R.id.btnFormSelectSubmit);
		// These listeners are replaced when a form step is shown, and mOnClickListener has no
		// branch for these buttons.
		btnFormSelectSubmit.setOnClickListener(mOnClickListener);
		btnFormSelectSubmit.setTypeface(regular_font);
		btnFormSelectSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(36));
		btnFormSelectSubmit.setTextColor(0xFFFFFFFF);
		btnFormSelectSubmit.setHeight(getPX(72));
		
		btnFormInputSubmit = (Button) mainDialog.findViewById(R.id.btnFormInputSubmit);
		btnFormInputSubmit.setOnClickListener(mOnClickListener);
		btnFormInputSubmit.setTypeface(regular_font);
		btnFormInputSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(36));
		btnFormInputSubmit.setTextColor(0xFFFFFFFF);
		btnFormInputSubmit.setHeight(getPX(72));
		
		
		// Card
		TextView tvCardChangeMoney1	= (TextView) mainDialog.findViewById(R.id.tvCardChangeMoney1);
		tvCardChangeMoney1.setTypeface(regular_font);
		tvCardChangeMoney1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvCardChangeMoney1.setTextColor(0xFF3B3939);
		
		tvChangeMoney_Card	= (TextView) mainDialog.findViewById(R.id.tvCardChangeMoney2);
		tvChangeMoney_Card.setOnClickListener(mOnClickListener);
		tvChangeMoney_Card.setTypeface(regular_font);
		tvChangeMoney_Card.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvChangeMoney_Card.setTextColor(0xFF3B3939);
		
		TextView tvSeri		= (TextView) mainDialog.findViewById(R.id.tvSeri);
		tvSeri.setTypeface(regular_font);
		tvSeri.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvSeri.setTextColor(0xFF494949);
		
		TextView tvCodePin	= (TextView) mainDialog.findViewById(R.id.tvCodePin);
		tvCodePin.setTypeface(regular_font);
		tvCodePin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvCodePin.setTextColor(0xFF494949);

		editSeri 			= (ClearableEditText) mainDialog.findViewById(R.id.editSeri);
		editSeri.setTypeface(regular_font, Typeface.BOLD);
		editSeri.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		editSeri.setTextColor(0xFF3B3939);
		
		editCodePin 		= (ClearableEditText) mainDialog.findViewById(R.id.editCodePin);
		editCodePin.setTypeface(regular_font, Typeface.BOLD);
		editCodePin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		editCodePin.setTextColor(0xFF3B3939);
		// Hides the keyboard when the PIN field loses focus.
		editCodePin.setOnFocusChangeListener(new OnFocusChangeListener() {
		      @Override public void onFocusChange(View v, boolean hasFocus) {
		    	Log.debug("editCodePin");
		        if (v.getId() == R.id.editCodePin && !hasFocus) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
		      }
		    }
		);
		
		btnCardAccept 		= (Button) mainDialog.findViewById(R.id.btnCardAccept);
		btnCardAccept.setOnClickListener(mOnClickListener);
		btnCardAccept.setTypeface(regular_font);
		btnCardAccept.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(36));
		btnCardAccept.setTextColor(0xFFFFFFFF);
		btnCardAccept.setHeight(getPX(72));		    
		
		// Bank
		TextView tvBankChangeMoney1	= (TextView) mainDialog.findViewById(R.id.tvBankChangeMoney1);
		tvBankChangeMoney1.setTypeface(regular_font);
		tvBankChangeMoney1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvBankChangeMoney1.setTextColor(0xFF3B3939);

		tvChangeMoney_Bank	= (TextView) mainDialog.findViewById(R.id.tvBankChangeMoney2);
		tvChangeMoney_Bank.setOnClickListener(mOnClickListener);
		tvChangeMoney_Bank.setTypeface(regular_font);
		tvChangeMoney_Bank.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvChangeMoney_Bank.setTextColor(0xFF3B3939);
		
		TextView tvBankMoney	= (TextView) mainDialog.findViewById(R.id.tvBankMoney);
		tvBankMoney.setTypeface(regular_font);
		tvBankMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvBankMoney.setTextColor(0xFF494949);
		
		tvBankDisplayMoney	= (TextView) mainDialog.findViewById(R.id.tvBankDisplayMoney);
		tvBankDisplayMoney.setTypeface(regular_font, Typeface.BOLD);
		tvBankDisplayMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(34));
		tvBankDisplayMoney.setTextColor(0xFF3B3939);
		

		btnBankAccept 		= (Button) mainDialog.findViewById(R.id.btnBankAccept);
		btnBankAccept.setOnClickListener(mOnClickListener);
		btnBankAccept.setTypeface(regular_font);
		btnBankAccept.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(36));
		btnBankAccept.setTextColor(0xFFFFFFFF);
		btnBankAccept.setHeight(getPX(72));		   		    

		// Change Money
		lvMoney			= (ListView) mainDialog.findViewById(R.id.lvMoney);
		
		tvTableChangeMoney	= (TextView) mainDialog.findViewById(R.id.tvTableChangeMoney);
		tvTableChangeMoney.setTypeface(regular_font);
		tvTableChangeMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(28));
		tvTableChangeMoney.setTextColor(0xFF3B3939);

		TextView tvTableChangeMoney_SoTien	= (TextView) mainDialog.findViewById(R.id.tvTableChangeMoney_SoTien);
		tvTableChangeMoney_SoTien.setTypeface(regular_font, Typeface.BOLD);
		tvTableChangeMoney_SoTien.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(32));
		tvTableChangeMoney_SoTien.setTextColor(0xFF3D3D3D);
		tvTableChangeMoney_SoTien.setHeight(getPX(68));
		
		TextView tvTableChangeMoney_TienGame	= (TextView) mainDialog.findViewById(R.id.tvTableChangeMoney_TienGame);
		tvTableChangeMoney_TienGame.setTypeface(regular_font, Typeface.BOLD);
		tvTableChangeMoney_TienGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(32));
		tvTableChangeMoney_TienGame.setTextColor(0xFF3D3D3D);
		tvTableChangeMoney_TienGame.setHeight(getPX(68));
		
		// Change Money Successfull

		llMyCoins		= (LinearLayout) mainDialog.findViewById(R.id.llMyCoins);
		tvCoinMessage	= (TextView) mainDialog.findViewById(R.id.tvCoinMessage);
		tvCoinMessage.setTypeface(regular_font);
		tvCoinMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(30));
		tvCoinMessage.setTextColor(0xFF494949);
		tvCoinMessage.setHeight(getPX(46));
		
		tvMyCoins		= (TextView) mainDialog.findViewById(R.id.tvMyCoins);
		tvMyCoins.setTypeface(regular_font, Typeface.BOLD);
		tvMyCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(48));
		tvMyCoins.setTextColor(0xFF3B3939);
		tvMyCoins.setHeight(getPX(80));
				
		tvDescCoin	= (TextView) mainDialog.findViewById(R.id.tvDescCoin);
		tvDescCoin.setTypeface(regular_font);
		tvDescCoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(30));
		tvDescCoin.setTextColor(0xFF494949);
		tvDescCoin.setHeight(getPX(72));

		btnContinueCardAccept	= (Button) mainDialog.findViewById(R.id.btnContinueCardAccept);
		btnContinueCardAccept.setOnClickListener(mOnClickListener);
		btnContinueCardAccept.setTypeface(regular_font);
		btnContinueCardAccept.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(36));
		btnContinueCardAccept.setTextColor(0xFFFFFFFF);
		btnContinueCardAccept.setHeight(getPX(72));
		
		// The adapter has to exist before switchMainView fills it; lvContent receives it only
		// afterwards.
		adapter		= new PaymentArrayAdapter(activity, nSquareSize); 
		switchMainView();
		lvContent.setAdapter(adapter);
	}
	
	/**
	 * Shows the top-level method list. In promotion mode it hands over to switchPromotionMainView,
	 * which rebuilds the list. Otherwise it resets the header, footer and logo and reloads
	 * listPayment under TYPE_SCREEN_PAYMENT.
	 */
	private void switchMainView() {
		if (isPayListPromotion) {
			switchPromotionMainView();
		}
		else {
			isPayListPromotion = false;
			
			wvWapsite.setVisibility(View.GONE);
	        
	        rlMainTitle.setVisibility(View.VISIBLE);
	        rlSubTitle.setVisibility(View.INVISIBLE);
	        rlFooterSub.setVisibility(View.GONE);
			
	        // Check xem co Promotion khong
	        if (paymentModel.promotionModel != null) { 
	        	// On the main list the footer holds only the promotion strip, so without a
	        	// promotion the whole footer is hidden.
	        	rlFooterPromotion.setVisibility(View.VISIBLE);
	        	rlFooter.setVisibility(View.VISIBLE);
	        }
	        else {
	        	rlFooter.setVisibility(View.GONE);
			}
			
	        tvMainTitle.setTextColor(0xFF3E3E3E);
	        
	        llHeaderMoboID.setVisibility(View.VISIBLE);
	        ivHeaderLogoMopay.setImageResource(R.drawable.sdk_mobo_ico_logomopay);
	        
	        lvContent.setVisibility(View.VISIBLE);
	 		lvContent.setHeaderDividersEnabled(true);
	 		// Restores the header height that the sub-screens set to 0.
	 		tvListHeader.setHeight(getPX(72));
	 		
	 		adapter.setLists(listPayment);
			adapter.setType(TYPE_SCREEN_PAYMENT, KEY_SCREEN_PAYMENT);
			adapter.notifyDataSetChanged();
		} 
	}

	/**
	 * Switches the chrome to a method's sub-list. The subtitle takes the method's title from
	 * listPayment at position, the sub-footer shows, and the list header collapses to height 0.
	 * adapter.type becomes position, so later taps and back presses go to that method's branches.
	 * The caller has already loaded the rows.
	 */
	private void switchSubView(int position, String keyScreen) {
        rlMainTitle.setVisibility(View.INVISIBLE);
        rlSubTitle.setVisibility(View.VISIBLE);
        
        rlFooter.setVisibility(View.VISIBLE);
        rlFooterSub.setVisibility(View.VISIBLE);
        rlFooterPromotion.setVisibility(View.GONE);
        
        lvContent.setHeaderDividersEnabled(false);
        tvListHeader.setHeight(0);
		
		tvSubTitle.setText(listPayment.get(position).sTitle);
		adapter.setType(position, keyScreen);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Main list for a promotion's payment methods, shown after verifyPaymentListPromotion has
	 * replaced paymentModel. It sets isPayListPromotion so later payments carry the promotion
	 * answers, resets pos to 0, shows the current promotion's icon where the logo was, and
	 * rebuilds listPayment from the new model.
	 */
	private void switchPromotionMainView() {
		isPayListPromotion = true;
		isSelectedItem = false;
		
		pos = 0;
		
		relaFormInput.setVisibility(View.GONE);
		relaFormSelect.setVisibility(View.GONE);
		
        rlMainTitle.setVisibility(View.VISIBLE);
        rlSubTitle.setVisibility(View.INVISIBLE);
        rlFooter.setVisibility(View.VISIBLE);
        rlFooterSub.setVisibility(View.VISIBLE);
        rlFooterPromotion.setVisibility(View.GONE);
        
        tvMainTitle.setText(paymentModel.getTitle());
        tvMainTitle.setTextColor(0xFF8D8D8D);
        
        llHeaderMoboID.setVisibility(View.GONE);
        // proItemModel is the promotion whose form led here.
        imageLoader.DisplayImage(proItemModel.getIcon(), ivHeaderLogoMopay);
        
        lvContent.setVisibility(View.VISIBLE);
 		lvContent.setHeaderDividersEnabled(true);
 		tvListHeader.setHeight(getPX(72));
 		tvListHeader.setText(paymentModel.getDescription());
 		
 		// Tao Medel
 		listPayment.clear();
		for (int i = 0; i < paymentModel.len; i++){
			PaymentListModel model = new PaymentListModel();
			model.sTitle 		= paymentModel.items[i].getTitle();
			model.sIcon			= "";
			model.nImageLogoID 	= paymentModel.items[i].getImageLogoID();
			
			listPayment.add(model);
		}

 		adapter.setLists(listPayment);
		adapter.setType(TYPE_SCREEN_PAYMENT, KEY_SCREEN_PAYMENT);
		adapter.notifyDataSetChanged();
	}
 	
	/**
	 * With bBack false, lists the promotion items under TYPE_SCREEN_SALE, reusing listSMS for the
	 * rows. With bBack true, it leaves an open form and shows that list again.
	 */
	private void switchPromotionListView(boolean bBack) {
		if (!bBack) {
			listSMS	= new ArrayList<PaymentListModel>();
			
			PaymentPromotionModel promotionModel = paymentModel.promotionModel;
			for (int i = 0; i < promotionModel.itemsLen; i++) {
				PaymentListModel model = new PaymentListModel();
				model.sTitle = promotionModel.items[i].getMessage();
				model.sSubTitle = promotionModel.items[i].getFullName();
				model.sPrice = "";
				model.sIcon = promotionModel.items[i].getIcon();
				model.nImageLogoID = promotionModel.getImageLogoID();
				listSMS.add(model);
			}
			adapter.setLists(listSMS);

			rlMainTitle.setVisibility(View.INVISIBLE);
			rlSubTitle.setVisibility(View.VISIBLE);
			rlFooter.setVisibility(View.GONE);
			rlFooterSub.setVisibility(View.GONE);
			rlFooterPromotion.setVisibility(View.GONE);
			
			lvContent.setHeaderDividersEnabled(false);
			tvListHeader.setHeight(0);
			
			tvSubTitle.setText(paymentModel.promotionModel.getSubMessage());
			adapter.setType(TYPE_SCREEN_SALE, KEY_SCREEN_SALE);
			adapter.notifyDataSetChanged();
			
			// A single promotion skips the list and opens its first form directly with pos 0.
			if (promotionModel.itemsLen == 1) {
				isSelectedItem = true;
				pos = 0;
				switchPromotionForm(false, "");
			}
		}
		else {
			lvContent.setVisibility(View.VISIBLE);
			relaFormInput.setVisibility(View.GONE);
			relaFormSelect.setVisibility(View.GONE);
			
			tvSubTitle.setText(preTitle);

			// When the list was skipped on the way in, back continues to the main list.
			if (paymentModel.promotionModel.itemsLen == 1) {
				switchMainView();
			}
		}
	}
	
	/**
	 * Moves to a form step of the promotion at pos. With bNext true it advances nFormInput by one
	 * and keeps the gathered answers; otherwise it restarts at step 0 with an empty jsonUserInput.
	 * The step's type picks the screen: "textbox" or "combobox". Any other type leaves the screen
	 * as it is. jsondata supplies the options for a combobox step.
	 */
	private void switchPromotionForm(boolean bNext, String jsondata) {
		if (bNext) {
			nFormInput++;
		}
		else {
			nFormInput = 0;
			jsonUserInput = new JSONObject();
		}
		
		PaymentPromotionModel promotionModel = paymentModel.promotionModel;
		proItemModel = promotionModel.items[pos];
		formItemModel = proItemModel.forms[nFormInput];
		
		if ("textbox".equals(formItemModel.getType())) {
			switchPromotionFormInput();
		}
		else if ("combobox".equals(formItemModel.getType())) {
			switchPromotionFormSelect(jsondata);
		}
	}	

	/**
	 * Text step: saves the subtitle for back, shows the item's texts, clears the field and uses
	 * the step's text as its hint. The submit listener is set again at every step, so it always
	 * reads the current field.
	 */
	private void switchPromotionFormInput() {
		preTitle = tvSubTitle.getText().toString();
		tvSubTitle.setText(proItemModel.getSubTitle());
		tvFormInputInfo.setText(proItemModel.getSubMessage());
		lvContent.setVisibility(View.GONE);
		relaFormInput.setVisibility(View.VISIBLE);
		
		tvFormInput.setText("");
		editFormInput.setHint(formItemModel.getText());
		editFormInput.setText("");
		
		btnFormInputSubmit.setText(proItemModel.getSubmitText());
		btnFormInputSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPromotionForm(editFormInput.getText().toString());
			}
		});
	}
	
	/**
	 * Choice step: tapping the zone opens the options from jsondata. The value's tag starts as "",
	 * which is what a submit before any pick sends; after a pick the tag holds the option key, and
	 * that key is submitted.
	 */
	private void switchPromotionFormSelect(final String jsondata) {
		preTitle = tvSubTitle.getText().toString();
		tvSubTitle.setText(proItemModel.getSubTitle());
		tvFormSelectInfo.setText(proItemModel.getSubMessage());
		lvContent.setVisibility(View.GONE);
		relaFormSelect.setVisibility(View.VISIBLE);
		
		tvFormSelectTitle.setText(formItemModel.getText() + ": ");
		tvFormSelectValue.setText("");
		tvFormSelectValue.setTag("");
		
		btnFormSelectSubmit.setText(proItemModel.getSubmitText());
		btnFormSelectSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPromotionForm(tvFormSelectValue.getTag().toString());
			}
		});
		
		RelativeLayout rlFormSelectZone = (RelativeLayout) mainDialog.findViewById(R.id.rlFormSelectZone);
		rlFormSelectZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addListFormSelect(jsondata);
			}
		});
	}
	
	/**
	 * Toggles the options list against the submit button, then parses jsondata as a JSON array of
	 * objects whose "value" is shown and whose "key" is submitted. Example:
	 * [{"key":"a","value":"A"}] shows A and tags a pick of it as a. On malformed JSON it returns
	 * after the toggle and the previous adapter stays. It parses again on every toggle, including
	 * the one that closes the list.
	 */
	private void addListFormSelect(String jsondata) {
		if (lvFormSelectValue.getVisibility() == View.VISIBLE) {
			lvFormSelectValue.setVisibility(View.GONE);
			btnFormSelectSubmit.setVisibility(View.VISIBLE);
		}
		else {
			lvFormSelectValue.setVisibility(View.VISIBLE);
			btnFormSelectSubmit.setVisibility(View.GONE);
		}
                
		final String[] values;
		final String[] keys;
        try {
			JSONArray arrJson = new JSONArray(jsondata);
			int len = arrJson.length();
			values	= new String[len];
			keys	= new String[len];
			for(int i = 0; i < len; i++) {
				values[i]	= arrJson.getJSONObject(i).getString("value");
				keys[i]	= arrJson.getJSONObject(i).getString("key");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

        ArrayAdapter<String> ad =new ArrayAdapter<String>(activity, R.layout.money_item, R.id.tvMoney, values);
		lvFormSelectValue.setAdapter(ad);
		lvFormSelectValue.setOnItemClickListener(new OnItemClickListener(){
                        
            public void onItemClick (final AdapterView parent, final View view, final int position, final long id){
            	// Click Listview
				lvFormSelectValue.setVisibility(View.GONE);
				btnFormSelectSubmit.setVisibility(View.VISIBLE);
				
				tvFormSelectValue.setText(values[position]);
				tvFormSelectValue.setTag(keys[position]);
            }
		});
	}	
	
	/**
	 * Stores userInput under the step's name in jsonUserInput, then sends all answers gathered so
	 * far. The action "submit" ends the form and loads the promotion's payment list; any other
	 * action goes to do_promotion, whose reply can open the next step.
	 */
	private void submitPromotionForm(String userInput) {
		String service_id	= proItemModel.getServiceID();
		String action	= formItemModel.getAction();
		
		try {
			jsonUserInput.put(formItemModel.getName(), userInput);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if ("submit".equals(action)) {
			verifyPaymentListPromotion(jsonUserInput.toString(), service_id);
		}
		else {
			verifyDoPromotion(jsonUserInput.toString(), action, service_id);
		}
	}
	
	/**
	 * Sends the gathered answers for one promotion step. The token input joins the control and
	 * func names, the session properties, info, the time code and the encoded arguments, in the
	 * same order as the query parameters that follow. Reply code 200053 moves to the next form
	 * step and uses the reply's "info" as the combobox options. Any other code shows the reply's
	 * alert, and a null reply only hides the loading dialog.
	 */
	public void verifyDoPromotion(String jsondata, String action, String service_id) {
		Log.debug(jsondata);
		
		String encodedData = Utilities.encodeParam(jsondata);
		String encodedAction = Utilities.encodeParam(action);
		String encodedServiceId = Utilities.encodeParam(service_id);
		// One time code per request, used for both the otp parameter and the token input so the
		// two agree.
		String secretKey = getSecretKey();
		
		String url = DOMAIN_NAME + "/?control=promotion&func=do_promotion";
		
		String paramToken = "promotion"
				+ "do_promotion"
				+ PaymentSDKProperties.getInstance().getAccessToken()
				+ PaymentSDKProperties.getInstance().getChannel()
				+ PaymentSDKProperties.getInstance().getPlatform()
				+ PaymentSDKProperties.getInstance().getUserAgent()
				+ PaymentSDKProperties.getInstance().getTelco()
				+ PaymentSDKProperties.getInstance().getLang()
				+ PaymentSDKProperties.getInstance().getIPUser()
				+ PaymentSDKProperties.getInstance().getVersion()
				+ PaymentSDKProperties.getInstance().getApp()
				+ PaymentSDKProperties.getInstance().getDeviceID()
				+ sInfoEncode
				+ secretKey
				+ encodedData
				+ encodedAction
				+ encodedServiceId;
		// The joined string is decoded first, so the token is computed over plain text while the
		// URL carries the encoded values.
		String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(paramToken));

		url += ("&access_token=" + PaymentSDKProperties.getInstance().getAccessToken());
		url += ("&channel=" + PaymentSDKProperties.getInstance().getChannel());
		url += ("&platform=" + PaymentSDKProperties.getInstance().getPlatform());
		url += ("&user_agent=" + PaymentSDKProperties.getInstance().getUserAgent());
		url += ("&telco=" + PaymentSDKProperties.getInstance().getTelco());
		url += ("&lang=" + PaymentSDKProperties.getInstance().getLang());
		url += ("&ip_user=" + PaymentSDKProperties.getInstance().getIPUser());
		url += ("&version=" + PaymentSDKProperties.getInstance().getVersion());
		url += ("&app=" + PaymentSDKProperties.getInstance().getApp());
		url += ("&device_id=" + PaymentSDKProperties.getInstance().getDeviceID());
		url += ("&info=" + sInfoEncode);
		url += ("&otp=" + secretKey);
		url += ("&data=" + encodedData);
		url += ("&action=" + encodedAction);
		url += ("&service_id=" + encodedServiceId);
		// The token goes last, after every value it covers.
		url += ("&token=" + token);
		
		// Shown before the request; each callback path hides it.
		showLoading();
		
		VerifyURLProvider provider = new VerifyURLProvider();
		provider.setUrl(url);
		provider.getData(new DataReceivedHandler() {
			
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();

				if(models != null){
					VerifyModel verifyModel = (VerifyModel)models;

		        	if (verifyModel.getInt("code") == 200053) {
						switchPromotionForm(true, verifyModel.getStringOnData("info"));
		        	}
		        	else {
		        		showInfoDialog(verifyModel.getStringOnData("alert"));
		        	}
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
	 * Called when a promotion's final step has the action "submit". It downloads the payment
	 * methods for that promotion, with the answers and service id in both the token input and the
	 * URL. A non-null reply replaces the static paymentModel and shows the promotion main view.
	 */
	public void verifyPaymentListPromotion(String jsondata, String service_id) {
		Log.debug(jsondata);
		
		String encodedData = Utilities.encodeParam(jsondata);
		String encodedServiceId = Utilities.encodeParam(service_id);
		String secretKey = getSecretKey();
		
		String url = DOMAIN_NAME + "/?control=promotion&func=payment_list";
		
		String paramToken = "promotion"
				+ "payment_list"
				+ PaymentSDKProperties.getInstance().getAccessToken()
				+ PaymentSDKProperties.getInstance().getChannel()
				+ PaymentSDKProperties.getInstance().getPlatform()
				+ PaymentSDKProperties.getInstance().getUserAgent()
				+ PaymentSDKProperties.getInstance().getTelco()
				+ PaymentSDKProperties.getInstance().getLang()
				+ PaymentSDKProperties.getInstance().getIPUser()
				+ PaymentSDKProperties.getInstance().getVersion()
				+ PaymentSDKProperties.getInstance().getApp()
				+ PaymentSDKProperties.getInstance().getDeviceID()
				+ sInfoEncode
				+ secretKey
				+ encodedData
				+ encodedServiceId;
		String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(paramToken));

		url += ("&access_token=" + PaymentSDKProperties.getInstance().getAccessToken());
		url += ("&channel=" + PaymentSDKProperties.getInstance().getChannel());
		url += ("&platform=" + PaymentSDKProperties.getInstance().getPlatform());
		url += ("&user_agent=" + PaymentSDKProperties.getInstance().getUserAgent());
		url += ("&telco=" + PaymentSDKProperties.getInstance().getTelco());
		url += ("&lang=" + PaymentSDKProperties.getInstance().getLang());
		url += ("&ip_user=" + PaymentSDKProperties.getInstance().getIPUser());
		url += ("&version=" + PaymentSDKProperties.getInstance().getVersion());
		url += ("&app=" + PaymentSDKProperties.getInstance().getApp());
		url += ("&device_id=" + PaymentSDKProperties.getInstance().getDeviceID());
		url += ("&info=" + sInfoEncode);
		url += ("&otp=" + secretKey);
		url += ("&data=" + encodedData);
		url += ("&service_id=" + encodedServiceId);
		url += ("&token=" + token);
		
		showLoading();
		
		final DownloadPaymentListProvider providerPay = new DownloadPaymentListProvider();
		providerPay.setUrl(url);
		providerPay.getData(new DataReceivedHandler() {
			
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
				
				paymentModel = (PaymentModel)models;
				if(paymentModel != null){
					Log.debug("title = " + paymentModel.getTitle());
					Log.debug("desc = " + providerPay.getDesc());
					switchPromotionMainView();
				}
			}

			@Override
			public void onNetworkError() {
				hideLoading();
					
				// 104 and 106 are passed to the host with the provider's own code and message, and
				// the dialog stays open.
				if (providerPay.getCode() == 104 || providerPay.getCode() == 106) {
					if (onSdkNotify != null) {
						onSdkNotify.onSdkNotify(VERSION_BUILD, providerPay.getCode(), providerPay.getMsg());
					}
				}
				else {
					// 200052 shows the server's alert inside the dialog instead of reporting to
					// the host; other failures report code 2.
					int DO_PROMOTION_FAIL = 200052;
					if (providerPay.getCode() == DO_PROMOTION_FAIL) {
						showInfoDialog(providerPay.getStringOnData("alert"));
					}
					else if (onSdkNotify != null) {
						onSdkNotify.onSdkNotify(VERSION_BUILD, 2, "PAYMENT_NETWORK_ERROR");
					}
				}
			}
		});
	}
	
	/**
	 * First request of a session; its token covers the fixed names, the properties, info and the
	 * time code. A non-null reply becomes paymentModel and opens the dialog. Failure codes 104 and
	 * 106 are passed to the callback unchanged, all other failures as code 2, and in those cases
	 * no dialog appears.
	 */
	private void getPaymentList(){
		String secretKey = getSecretKey();
		
		String url = DOMAIN_NAME + "/?control=payment&func=payment_list";
		
		String paramToken = "payment"
				+ "payment_list"
				+ PaymentSDKProperties.getInstance().getAccessToken()
				+ PaymentSDKProperties.getInstance().getChannel()
				+ PaymentSDKProperties.getInstance().getPlatform()
				+ PaymentSDKProperties.getInstance().getUserAgent()
				+ PaymentSDKProperties.getInstance().getTelco()
				+ PaymentSDKProperties.getInstance().getLang()
				+ PaymentSDKProperties.getInstance().getIPUser()
				+ PaymentSDKProperties.getInstance().getVersion()
				+ PaymentSDKProperties.getInstance().getApp()
				+ PaymentSDKProperties.getInstance().getDeviceID()
				+ sInfoEncode
				+ secretKey;
		String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(paramToken));

		url += ("&access_token=" + PaymentSDKProperties.getInstance().getAccessToken());
		url += ("&channel=" + PaymentSDKProperties.getInstance().getChannel());
		url += ("&platform=" + PaymentSDKProperties.getInstance().getPlatform());
		url += ("&user_agent=" + PaymentSDKProperties.getInstance().getUserAgent());
		url += ("&telco=" + PaymentSDKProperties.getInstance().getTelco());
		url += ("&lang=" + PaymentSDKProperties.getInstance().getLang());
		url += ("&ip_user=" + PaymentSDKProperties.getInstance().getIPUser());
		url += ("&version=" + PaymentSDKProperties.getInstance().getVersion());
		url += ("&app=" + PaymentSDKProperties.getInstance().getApp());
		url += ("&device_id=" + PaymentSDKProperties.getInstance().getDeviceID());
		url += ("&info=" + sInfoEncode);
		url += ("&otp=" + secretKey);
		url += ("&token=" + token);

		// The waiting dialog is attached to the activity, because the main dialog does not exist
		// yet.
		showLoading();
		
		final DownloadPaymentListProvider providerPay = new DownloadPaymentListProvider();
		providerPay.setUrl(url);
		providerPay.getData(new DataReceivedHandler() {
			
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();
				
				paymentModel = (PaymentModel)models;
				if(paymentModel != null){
					Log.debug("title = " + paymentModel.getTitle());
					Log.debug("desc = " + providerPay.getDesc());
					showPaymentDialog();
				}				
			}

			@Override
			public void onNetworkError() {
				hideLoading();
					
				if (providerPay.getCode() == 104 || providerPay.getCode() == 106) {
					if (onSdkNotify != null) {
						onSdkNotify.onSdkNotify(VERSION_BUILD, providerPay.getCode(), providerPay.getMsg());
					}
				}
				else {
					if (onSdkNotify != null) {
						onSdkNotify.onSdkNotify(VERSION_BUILD, 2, "PAYMENT_NETWORK_ERROR");
					}
				}
			}
		});
	}

	/**
	 * Time code for now: device seconds plus dTime, passed to TOTPUtils.getCode with the cached
	 * key. Example: a clock reading of 1000 s with dTime -5 asks for the code at 995.
	 */
	private String getSecretKey() {
		// Get current timestamp in seconds with dTime.
		long timestamp = System.currentTimeMillis() / 1000;
		timestamp = timestamp + dTime;
		String secretKey = TOTPUtils.getCode(TOTPUtils_KEY, timestamp);
		
		return secretKey;
	}
	
	/**
	 * Requests a bank payment for the chosen bank's type and code and the picked amount. Reply
	 * 100060 opens the reply's link in the browser and closes the dialog with code 0. 104 and 106
	 * go to the callback and close the dialog without code 0; other codes are only logged.
	 */
	private void verifyBank(String type, String code, String amount) {
		Log.debug("Bank type: " + type);
		Log.debug("Bank code: " + code);
		Log.debug("Bank amount: " + amount);
		
		String encodedType = Utilities.encodeParam(type);
		String encodedCode = Utilities.encodeParam(code);
		String encodedAmount = Utilities.encodeParam(amount);
		String secretKey = getSecretKey();
		
		String url = DOMAIN_NAME + "/?control=payment&func=payment_bank";
		
		String paramToken = "payment"
				+ "payment_bank"
				+ PaymentSDKProperties.getInstance().getAccessToken()
				+ PaymentSDKProperties.getInstance().getChannel()
				+ PaymentSDKProperties.getInstance().getPlatform()
				+ PaymentSDKProperties.getInstance().getUserAgent()
				+ PaymentSDKProperties.getInstance().getTelco()
				+ PaymentSDKProperties.getInstance().getLang()
				+ PaymentSDKProperties.getInstance().getIPUser()
				+ PaymentSDKProperties.getInstance().getVersion()
				+ PaymentSDKProperties.getInstance().getApp()
				+ PaymentSDKProperties.getInstance().getDeviceID()
				+ sInfoEncode
				+ secretKey
				+ encodedType
				+ encodedCode
				+ encodedAmount;
		// In promotion mode the raw answers JSON and the service id are added after the fixed
		// fields. In the URL the same values follow the amount as data and service_id, with the
		// JSON encoded there.
		if (isPayListPromotion) {
			paramToken += jsonUserInput.toString();
			paramToken += proItemModel.getServiceID();
		}
		String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(paramToken));

		url += ("&access_token=" + PaymentSDKProperties.getInstance().getAccessToken());
		url += ("&channel=" + PaymentSDKProperties.getInstance().getChannel());
		url += ("&platform=" + PaymentSDKProperties.getInstance().getPlatform());
		url += ("&user_agent=" + PaymentSDKProperties.getInstance().getUserAgent());
		url += ("&telco=" + PaymentSDKProperties.getInstance().getTelco());
		url += ("&lang=" + PaymentSDKProperties.getInstance().getLang());
		url += ("&ip_user=" + PaymentSDKProperties.getInstance().getIPUser());
		url += ("&version=" + PaymentSDKProperties.getInstance().getVersion());
		url += ("&app=" + PaymentSDKProperties.getInstance().getApp());
		url += ("&device_id=" + PaymentSDKProperties.getInstance().getDeviceID());
		url += ("&info=" + sInfoEncode);
		url += ("&otp=" + secretKey);
		url += ("&type=" + encodedType);
		url += ("&code=" + encodedCode);
		url += ("&amount=" + encodedAmount);
		
		if (isPayListPromotion) {
			url += ("&data=" + Utilities.encodeParam(jsonUserInput.toString()));
			url += ("&service_id=" + proItemModel.getServiceID());
		}
		url += ("&token=" + token);

		showLoading();
		
		VerifyURLProvider providerCard = new VerifyURLProvider();
		providerCard.setUrl(url);
		providerCard.getData(new DataReceivedHandler() {
			
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();

				if(models != null){
					VerifyModel verifyModel = (VerifyModel)models;
					
		        	if (verifyModel.getInt("code") == 100060) {
		        		Log.debug("Bank Success: " + verifyModel.getString("desc"));
		        		Log.debug("Bank link: " + verifyModel.getStringOnData("link"));
		        		Utilities.openBrowser(activity, verifyModel.getStringOnData("link"));
		        		closePaymentDialog(true);
		        	}
		        	else {
		        		Log.debug("Bank Fail: " + verifyModel.getString("desc"));
		        		if (verifyModel.getInt("code") == 104 || verifyModel.getInt("code") == 106) {
							if (onSdkNotify != null) {
								onSdkNotify.onSdkNotify(VERSION_BUILD, verifyModel.getInt("code"), verifyModel.getString("message"));
							}
							
							closePaymentDialog(false);
		        		}
		        	}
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
	 * Sends an in-app purchase receipt and transaction id to the server, with the app's package
	 * name, which goes into both the token input and the URL unencoded. Promotion answers are
	 * added as in verifyBank. Reply 100030 is only logged. 104 and 106 go to the callback and
	 * close the dialog; other codes are logged.
	 */
	public void verifyGoogleInapp(String receipt_data, String transaction_id) {
		String package_name = Utilities.getPackageName(activity);
		
		String encodedReceipt = Utilities.encodeParam(receipt_data);
		String encodedTransactionId = Utilities.encodeParam(transaction_id);
		String secretKey = getSecretKey();
		
		String url = DOMAIN_NAME + "/?control=payment&func=payment_google";
		
		String paramToken = "payment"
				+ "payment_google"
				+ PaymentSDKProperties.getInstance().getAccessToken()
				+ PaymentSDKProperties.getInstance().getChannel()
				+ PaymentSDKProperties.getInstance().getPlatform()
				+ PaymentSDKProperties.getInstance().getUserAgent()
				+ PaymentSDKProperties.getInstance().getTelco()
				+ PaymentSDKProperties.getInstance().getLang()
				+ PaymentSDKProperties.getInstance().getIPUser()
				+ PaymentSDKProperties.getInstance().getVersion()
				+ PaymentSDKProperties.getInstance().getApp()
				+ PaymentSDKProperties.getInstance().getDeviceID()
				+ sInfoEncode
				+ secretKey
				+ package_name
				+ encodedReceipt
				+ encodedTransactionId;
		if (isPayListPromotion) {
			paramToken += jsonUserInput.toString();
			paramToken += proItemModel.getServiceID();
		}
		String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(paramToken));

		url += ("&access_token=" + PaymentSDKProperties.getInstance().getAccessToken());
		url += ("&channel=" + PaymentSDKProperties.getInstance().getChannel());
		url += ("&platform=" + PaymentSDKProperties.getInstance().getPlatform());
		url += ("&user_agent=" + PaymentSDKProperties.getInstance().getUserAgent());
		url += ("&telco=" + PaymentSDKProperties.getInstance().getTelco());
		url += ("&lang=" + PaymentSDKProperties.getInstance().getLang());
		url += ("&ip_user=" + PaymentSDKProperties.getInstance().getIPUser());
		url += ("&version=" + PaymentSDKProperties.getInstance().getVersion());
		url += ("&app=" + PaymentSDKProperties.getInstance().getApp());
		url += ("&device_id=" + PaymentSDKProperties.getInstance().getDeviceID());
		url += ("&info=" + sInfoEncode);
		url += ("&otp=" + secretKey);
		url += ("&package_name=" + package_name);
		url += ("&receipt_data=" + encodedReceipt);
		url += ("&transaction_id=" + encodedTransactionId);
		
		if (isPayListPromotion) {
			url += ("&data=" + Utilities.encodeParam(jsonUserInput.toString()));
			url += ("&service_id=" + proItemModel.getServiceID());
		}
		url += ("&token=" + token);
		
		showLoading();
		
		VerifyURLProvider providerCard = new VerifyURLProvider();
		providerCard.setUrl(url);
		providerCard.getData(new DataReceivedHandler() {
			
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();

				if(models != null){
					VerifyModel verifyModel = (VerifyModel)models;
					Log.debug("Inapp message: " + verifyModel.getInt("code") + " - " + verifyModel.getString("message"));
					
		        	if (verifyModel.getInt("code") == 100030) {
		        		Log.debug("Inapp Success: " + verifyModel.getString("desc"));
		        	}
		        	else {
		        		Log.debug("Inapp Fail: " + verifyModel.getString("desc"));
		        		if (verifyModel.getInt("code") == 104 || verifyModel.getInt("code") == 106) {
							if (onSdkNotify != null) {
								onSdkNotify.onSdkNotify(VERSION_BUILD, verifyModel.getInt("code"), verifyModel.getString("message"));
							}
							
							closePaymentDialog(false);
		        		}
		        	}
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
	 * Submits a card's serial and PIN, both encoded before they enter the token input and the URL;
	 * the card type is used as the item gave it. Reply 100010 fills the coins panel. 104 and 106
	 * go to the callback and close the dialog, and any other code shows the reply's message.
	 */
	private void verifyCard(String serial, String pin, String card) {
		String secretKey = getSecretKey();
		serial = Utilities.encodeParam(serial);
		pin = Utilities.encodeParam(pin);
		
		String url = DOMAIN_NAME + "/?control=payment&func=payment_card";
		
		String paramToken = "payment"
				+ "payment_card"
				+ PaymentSDKProperties.getInstance().getAccessToken()
				+ PaymentSDKProperties.getInstance().getChannel()
				+ PaymentSDKProperties.getInstance().getPlatform()
				+ PaymentSDKProperties.getInstance().getUserAgent()
				+ PaymentSDKProperties.getInstance().getTelco()
				+ PaymentSDKProperties.getInstance().getLang()
				+ PaymentSDKProperties.getInstance().getIPUser()
				+ PaymentSDKProperties.getInstance().getVersion()
				+ PaymentSDKProperties.getInstance().getApp()
				+ PaymentSDKProperties.getInstance().getDeviceID()
				+ sInfoEncode
				+ secretKey
				+ serial
				+ pin
				+ card;
		if (isPayListPromotion) {
			paramToken += jsonUserInput.toString();
			paramToken += proItemModel.getServiceID();
		}
		String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(paramToken));

		url += ("&access_token=" + PaymentSDKProperties.getInstance().getAccessToken());
		url += ("&channel=" + PaymentSDKProperties.getInstance().getChannel());
		url += ("&platform=" + PaymentSDKProperties.getInstance().getPlatform());
		url += ("&user_agent=" + PaymentSDKProperties.getInstance().getUserAgent());
		url += ("&telco=" + PaymentSDKProperties.getInstance().getTelco());
		url += ("&lang=" + PaymentSDKProperties.getInstance().getLang());
		url += ("&ip_user=" + PaymentSDKProperties.getInstance().getIPUser());
		url += ("&version=" + PaymentSDKProperties.getInstance().getVersion());
		url += ("&app=" + PaymentSDKProperties.getInstance().getApp());
		url += ("&device_id=" + PaymentSDKProperties.getInstance().getDeviceID());
		url += ("&info=" + sInfoEncode);
		url += ("&otp=" + secretKey);
		url += ("&serial=" + serial);
		url += ("&pin=" + pin);
		url += ("&card=" + card);
		
		if (isPayListPromotion) {
			url += ("&data=" + Utilities.encodeParam(jsonUserInput.toString()));
			url += ("&service_id=" + proItemModel.getServiceID());
		}
		url += ("&token=" + token);
		
		showLoading();
		
		VerifyURLProvider providerCard = new VerifyURLProvider();
		providerCard.setUrl(url);
		providerCard.getData(new DataReceivedHandler() {
			
			@Override
			public void onDataReceived(BaseModel models) {
				hideLoading();

				if(models != null){
					VerifyModel verifyModel = (VerifyModel)models;
					
		        	if (verifyModel.getInt("code") == 100010) {
		        		Log.debug("Card Success: " + verifyModel.getString("desc"));
		        		// Makes the next back press return to the card form so another card can be
		        		// entered.
		        		isAcceptSucc = true;
		        		
		        		// The card's name, still in the subtitle, is kept so that back can restore
		        		// it.
		        		preTitle = tvSubTitle.getText().toString();
		        		
	    				try {
	    					// If the reply's "data" string does not parse, none of the panels
	    					// below change.
	    					JSONObject data = new JSONObject(verifyModel.getString("data"));

	    					// Hien thi My Coins
	    		        	relaCard.setVisibility(View.GONE);
	    					lvContent.setVisibility(View.GONE);
	    		        	llMyCoins.setVisibility(View.VISIBLE);
	    		        	
	    		        	tvSubTitle.setText(verifyModel.getString("message"));
	    		        	tvMyCoins.setText(data.getString("credit"));
	    		        	tvCoinMessage.setText(data.getString("message"));
	    		        	tvDescCoin.setText(data.getString("currency"));
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}  
		        	}
		        	else {
		        		Log.debug("Card Fail: " + verifyModel.getString("desc"));
		        		if (verifyModel.getInt("code") == 104 || verifyModel.getInt("code") == 106) {
							if (onSdkNotify != null) {
								onSdkNotify.onSdkNotify(VERSION_BUILD, verifyModel.getInt("code"), verifyModel.getString("message"));
							}
							
							closePaymentDialog(false);
		        		}
		        		else {
		        			showInfoDialog(verifyModel.getStringOnData("message"));
		        		}
		        	}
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
	 * Sends the SMS through PaymentService, then registers a receiver for the "SMS_SENT" action
	 * that shows a success or failure dialog. Result codes outside those listed show nothing.
	 */
	private void sendSMS(String to, String body) {
		Log.debug("sendSMS to: " + to + " with body: " + body);
		
		PaymentService.getInstance(activity).sendBackgroudSMS(to, body);
		activity.registerReceiver(new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        switch (getResultCode())
		        {
		            case Activity.RESULT_OK:
						showInfoDialog("Đã gửi tin nhắn thành công");
		                break;
		            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		            case SmsManager.RESULT_ERROR_RADIO_OFF:
		            case SmsManager.RESULT_ERROR_NULL_PDU:
		            case SmsManager.RESULT_ERROR_NO_SERVICE:
						showInfoDialog("Không thể gửi tin nhắn. Bạn vui lòng kiểm tra tài khoản điện thoại và thử lại");
		                break;
		        }
		        // Unregistering on the first broadcast means each send leaves no receiver behind.
		        activity.unregisterReceiver(this);
		    }
		}, new IntentFilter("SMS_SENT"));
	}


	/**
	 * Yes sends the SMS; No only closes the dialog.
	 */
	private void showComfirmSMSDialog(String msg, final String to, final String body) {
		dialogConfirm = new MoboDialog(activity, DialogType.DIALOG_YES_NO, nSquareSize);
		dialogConfirm.setCancelable(true);
		dialogConfirm.setYesNoListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS(to, body);
					     }
				       },
			   new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				   } });
		dialogConfirm.setMessage(msg);
		dialogConfirm.show();
	}
	 

	/**
	 * Serial and PIN both have to be non-empty, otherwise an info dialog appears instead. The card
	 * type is kept in editSeri's tag and read when Yes is tapped, along with the field texts at
	 * that moment.
	 */
	private void showComfirmCardDialog(int pos) {
		String msg = "Vui lòng nhập Số Seri hoặc Mã Pin";
		if (editSeri.getText().length() == 0 || editCodePin.getText().length() == 0) {
			showInfoDialog(msg);
			return;
		}
		
		PaymentItemModel cardItemModel = ((PaymentItemModel)paymentModel.items[mapIndex(KEY_SCREEN_CARDMOBILE)]);
		msg = cardItemModel.items[pos].getConfirm();
		
		editSeri.setTag(cardItemModel.items[pos].getCard());
		dialogConfirm = new MoboDialog(activity, DialogType.DIALOG_YES_NO, nSquareSize);
		dialogConfirm.setCancelable(true);
		dialogConfirm.setYesNoListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCard(editSeri.getText().toString(), editCodePin.getText().toString(), editSeri.getTag().toString());
					     }
				       },
			   new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				   } });
		dialogConfirm.setMessage(msg);
		dialogConfirm.show();
	}

	/**
	 * Each call creates a new OK dialog with a fixed title and stores it in dialogConfirm,
	 * replacing the reference to any earlier one.
	 */
	private void showInfoDialog(String info) {
		dialogConfirm = new MoboDialog(activity, DialogType.DIALOG_OK, nSquareSize);
		dialogConfirm.setCancelable(true);
		
		dialogConfirm.setOKListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogConfirm.setTitle("Thông báo");
		dialogConfirm.setMessage(info);
		dialogConfirm.show();
	}

	/**
	 * Fixed-text OK dialog shown by the network-error callbacks and by the web-screen connection
	 * check.
	 */
	private void showNetworkErrorDialog() {
		dialogConfirm = new MoboDialog(activity, DialogType.DIALOG_OK, nSquareSize);
		dialogConfirm.setCancelable(true);
		
		dialogConfirm.setOKListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialogConfirm.setTitle("Lỗi kết nối");
		dialogConfirm.setMessage("Xin vui lòng kết nối 3G/Internet để thực hiện chức năng này.");
		dialogConfirm.show();
	}
	
	/**
	 * Needs an amount picked in addListMoney, since the display text stays empty until then. The
	 * message quotes that amount and the bank's name.
	 */
	private void showComfirmBankDialog(int pos) {
		String msg = "Vui lòng chọn số tiền";
    	if (tvBankDisplayMoney.getText().length() == 0) {
			showInfoDialog(msg);
			return;
    	}
		
		final PaymentItemModel payItemModel = ((PaymentItemModel)paymentModel.items[mapIndex(KEY_SCREEN_BANK)]);
		msg = "Bạn có muốn nạp " + tvBankDisplayMoney.getText().toString() + " thông qua tài khoản " + payItemModel.items[pos].getMessage();
	
		dialogConfirm = new MoboDialog(activity, DialogType.DIALOG_YES_NO, nSquareSize);
		dialogConfirm.setCancelable(true);
		dialogConfirm.setYesNoListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// pos here is the method parameter for the bank row. The amount sent is the
				// display's tag, not its text.
				verifyBank(payItemModel.items[pos].getType(), payItemModel.items[pos].getCode(), tvBankDisplayMoney.getTag().toString());
					}
				},
		new OnClickListener() {
			@Override
			public void onClick(View v) {
			} });
          
		dialogConfirm.setMessage(msg);
		dialogConfirm.show();
	}
	
	/**
	 * Yes starts MeBillingActivity with the product id, the transaction id and the public key from
	 * the app's string resources; the purchase continues there.
	 */
	private void showComfirmInappDialog(String msg, final String itemID, final String transactionID) {
		dialogConfirm = new MoboDialog(activity, DialogType.DIALOG_YES_NO, nSquareSize);
		dialogConfirm.setCancelable(true);
		dialogConfirm.setYesNoListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent (activity, MeBillingActivity.class);
				Bundle mybundle = new Bundle();
				mybundle.putString("item_id", itemID);
				mybundle.putString("transaction_id", transactionID);
				String base64PublicKey = activity.getResources().getString(R.string.google_inapp_public_key); 
				mybundle.putString("google_inapp_public_key", base64PublicKey);
				
				i.putExtras(mybundle);
				activity.startActivity(i);
					     }
				       },
			   new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				   } });
		dialogConfirm.setMessage(msg);
		dialogConfirm.show();
	}
	 
	/**
	 * Fills tbMoney with one row per exchange entry of the method at index type. Each row has the
	 * message on the left, the description on the right and a 1dp divider between them, and odd
	 * rows get a background. It then hides that method's form, titles the table using the current
	 * subtitle and shows the rate panel; mOnClickListener undoes this on back.
	 */
	private void showChangeMoney(int type) {
		final PaymentItemModel payItemModel = ((PaymentItemModel)paymentModel.items[type]);
		int size 	= payItemModel.exchangeLen;
			
		// Old rows are removed so that repeated opens do not pile up.
		tbMoney.removeAllViews();
			
        for (int i = 0; i < size ; i++) {
            //Creating Table ROW
            TableRow tr = new TableRow(activity);
           if (i % 2 == 1) {
        	   tr.setBackgroundResource(R.drawable.border_ratio);
           }
            tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
 
            //Creating Text for Table COL
            TextView tvL = new TextView(activity);
            tvL.setText(payItemModel.exchange[i%size].getMessage());
            tvL.setTypeface(regular_font);
            tvL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(32));
            tvL.setTextColor(0xFF3D3D3D); 
			tvL.setHeight(getPX(60));
			tvL.setGravity(Gravity.CENTER);
            tvL.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

            float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
            // 1dp in pixels, rounded: density 2.625 gives (int) 3.125 = 3.
            int pixels = (int) (1 * scale + 0.5f);
            View vC = new View(activity);
            vC.setLayoutParams(new TableRow.LayoutParams(pixels, LayoutParams.MATCH_PARENT));
            vC.setBackgroundColor(Color.parseColor("#B1BCBE"));

			
            TextView tvR = new TextView(activity);
    		tvR.setText(payItemModel.exchange[i%size].getDescription());
    		tvR.setTypeface(regular_font);
    		tvR.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(32));
    		tvR.setTextColor(0xFF3D3D3D);
			tvR.setHeight(getPX(60));
			tvR.setGravity(Gravity.CENTER);
			tvR.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

			tr.addView(tvL);
            tr.addView(vC);
            tr.addView(tvR);
            
            //Adding tablerow to tablelayout
            tbMoney.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

		if (type == mapIndex(KEY_SCREEN_CARDMOBILE)) {
			relaCard.setVisibility(View.GONE);
			// Reads the subtitle, the card's or bank's name, before it is replaced below.
			tvTableChangeMoney.setText("Bảng tỷ giá chuyển đổi thẻ " + tvSubTitle.getText().toString() + ":");
		}
		else if (type == mapIndex(KEY_SCREEN_BANK)) {
			relaBank.setVisibility(View.GONE);
			tvTableChangeMoney.setText("Bảng tỷ giá chuyển đổi " + tvSubTitle.getText().toString() + ":");
		}
		tvSubTitle.setText("Tỷ giá chuyển đổi");
		relaMoney.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles the bank amount list against the accept button. When it opens, the rows show each
	 * price's description. A pick writes that description to the display and the price's message
	 * to its tag, which verifyBank sends as the amount.
	 */
	private void addListMoney() {
		if (lvMoney.getVisibility() == View.VISIBLE) {
			lvMoney.setVisibility(View.GONE);
			btnBankAccept.setVisibility(View.VISIBLE);
			return;
		} 
		
		lvMoney.setVisibility(View.VISIBLE);
		btnBankAccept.setVisibility(View.GONE);
		
		final PaymentItemModel payItemModel = ((PaymentItemModel)paymentModel.items[mapIndex(KEY_SCREEN_BANK)]);
		final String[] values = new String[payItemModel.pricesLen];
		for(int i = 0; i < payItemModel.pricesLen; i++)
			values[i] = payItemModel.prices[i].getDescription();
        ArrayAdapter<String> ad =new ArrayAdapter<String>(activity, R.layout.money_item, R.id.tvMoney, values);
		lvMoney.setAdapter(ad);
		lvMoney.setOnItemClickListener(new OnItemClickListener(){
                        
            public void onItemClick (final AdapterView parent, final View view, final int position, final long id){
            	// Click Listview
				tvBankDisplayMoney.setText(values[position].toString());
				tvBankDisplayMoney.setTag(payItemModel.prices[position].getMessage());
				lvMoney.setVisibility(View.GONE);
				btnBankAccept.setVisibility(View.VISIBLE);
            }
		});
	}
	/**
	 * Loads link in the embedded web view with scripts, file access and zoom turned on, and reacts
	 * to navigations. Page start and page finish show and hide the waiting dialog, and load errors
	 * and certificate errors also hide it. The SSL handler calls the default implementation, which
	 * cancels the load.
	 */
	private void openWapSite(String link) {

		wvWapsite.getSettings().setJavaScriptEnabled(true);
		wvWapsite.getSettings().setAllowFileAccess(true);
		wvWapsite.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		wvWapsite.getSettings().setSavePassword(false);
		wvWapsite.setVerticalScrollBarEnabled(false);

		wvWapsite.getSettings().setUseWideViewPort(true);
		wvWapsite.getSettings().setSupportZoom(true);
		wvWapsite.getSettings().setBuiltInZoomControls(true);
		
		wvWapsite.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.debug(TAG, "onPageStarted URL: " + url);
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.debug(TAG, "onPageFinished URL: " + url);
				super.onPageFinished(view, url);
				hideLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.debug(TAG, "onReceivedError URL: " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
			}
			
			//Handle SSL Error
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.debug(TAG, "onReceivedSslError URL.");
				super.onReceivedSslError(view, handler, error);
				hideLoading();
			}
			
			//Handle Redirect URL
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation URL is parsed into a Bundle, and its action parameter chooses
				// the response. Returning true stops the web view from loading that URL itself;
				// with no action or an unknown one the page loads normally.
				Log.debug("LMQ", "Redirect URL: " + url);
				boolean retVal = false;
				Bundle data = Utilities.decodeUrl(url);

				String action = data.getString("action");
				if (action != null) {
					Log.debug("LMQ", "action: " + action); 

					// pay_sms asks for confirmation to send the given content to the given phone,
					// with a prompt formatted from PaymentService.SMS_CONFIRM.
					if ("pay_sms".equalsIgnoreCase(action)) {
						showComfirmSMSDialog(String.format(PaymentService.SMS_CONFIRM, data.getString("phone")),
								data.getString("phone"), data.getString("content"));
						retVal = true;
					}
					else if ("pay_inapp_apple".equalsIgnoreCase(action)) {
						Log.debug("LMQ", "code: " + data.getString("code"));
						showInfoDialog("pay_inapp_apple: " + data.getString("code"));
						retVal = true;
					}
					else if ("pay_inapp_google".equalsIgnoreCase(action)) {
						Log.debug("LMQ", "code: " + data.getString("code"));
						showInfoDialog("pay_inapp_google: " + data.getString("code"));
						retVal = true;
					}
					else if ("open_browser_inside".equalsIgnoreCase(action)) {
						Log.debug("LMQ", "url: " + data.getString("url"));
						// open_browser_inside loads the url parameter in this same web view.
						view.loadUrl(data.getString("url"));
						retVal = true;
					}
					else if ("open_browser_outside".equalsIgnoreCase(action)) {
						// The dialog closes with code 0 before the url goes to the browser.
						closePaymentDialog(true);
						Utilities.openBrowser(activity, data.getString("url"));
						retVal = true;
					}
					else if ("close_browser_with_message".equalsIgnoreCase(action)) {
						Log.debug("LMQ", "message: " + data.getString("message"));
						// The dialog closes first; the message dialog belongs to the activity, so
						// it still shows.
						closePaymentDialog(true);
						showInfoDialog(data.getString("message"));
						retVal = true;
					}
					else if ("message".equalsIgnoreCase(action)) {
						Log.debug("LMQ", "message: " + data.getString("message"));
						showInfoDialog(data.getString("message"));
						retVal = true;
					}
					else if ("open_payment_list".equalsIgnoreCase(action)) {
						// Acts like a back press, which from the web screen returns to the main
						// list; retVal stays false here.
						mOnClickListener.onClick(flBack);
					}
					else if ("close_browser".equalsIgnoreCase(action)) {
						closePaymentDialog(true);
						retVal = true;
					}
				} 
				return retVal;
			}
		});
		wvWapsite.loadUrl(link);
	}
	 
	
	
	/**
	 * Creates a waiting dialog only when none is showing, so overlapping requests and repeated
	 * page starts share one; hideLoading dismisses whichever one is current.
	 */
	private void showLoading(){
		if (dlWatting == null || !dlWatting.isShowing()) {
			dlWatting = new MoboDialog(activity, DialogType.DIALOG_WAITING, nSquareSize);
			dlWatting.setMessage("Đang tải...");
			dlWatting.show();
		}
	}
	
	private void hideLoading(){
		if (dlWatting != null) dlWatting.dismiss();
	}
	
	/**
	 * Hides the keyboard for both card fields, whichever one holds focus.
	 */
	private void hideSoftKeyboard(){
		InputMethodManager inputMethodManager =
		           (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editSeri.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(editCodePin.getWindowToken(), 0);
 	}
	
	/**
	 * Reads the card item at pos. Keyboard state "number" gives numeric fields and any other value
	 * gives text fields; getKeyboardState must not return null. Both fields are then cleared so a
	 * previous card's entries do not carry over.
	 */
	private void setInputTypeForCard(){
		PaymentItemModel cardItemModel = ((PaymentItemModel)paymentModel.items[mapIndex(KEY_SCREEN_CARDMOBILE)]);
		cardItemModel.items[pos].getCard();

		if (cardItemModel.items[pos].getKeyboardState().equals("number")) {
			editSeri.setInputType(InputType.TYPE_CLASS_NUMBER);
			editCodePin.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else {
			editSeri.setInputType(InputType.TYPE_CLASS_TEXT);
			editCodePin.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		editSeri.setText("");
		editCodePin.setText("");
	}
}
