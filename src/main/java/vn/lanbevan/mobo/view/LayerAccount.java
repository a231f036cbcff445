/*
 * Account menu layer offering a user-info update, a password change, logout and close. The
 * constructor inflates the menu, wires the four controls to this listener, and applies fonts. It
 * then sizes the layer through GuiManager to 90% of the screen, centred. onClick opens the
 * matching layer or logs out, and ignores clicks that checkMultiClick flags.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;

public class LayerAccount extends LayerBase implements View.OnClickListener{

	private final static String TAG = "LayerAcount";
	private boolean isMultiClick = false;
	private RelativeLayout layoutInfo,layoutPass,layoutLogout;
	private ImageView btnClose;

	public LayerAccount(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_account_menu, null);
		addView(parentView);
		TextView tvHeader = (TextView) findViewById(R.id.well_come_text_header);
		bold(tvHeader, getResources().getString(R.string.header_account));
		
		layoutInfo = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		layoutPass = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		layoutLogout = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		btnClose = (ImageView) findViewById(R.id.header_account_close_imageview);
		
		layoutInfo.setOnClickListener(this);
		layoutPass.setOnClickListener(this);
		layoutLogout.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		MEUtil.setFontAuto(parentView);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager()
			.getDefaultDisplay().getMetrics(displaymetrics);
		 
		// Example: on a 1080 x 1920 screen the layer is 972 x 1728 at x 54, y 96, leaving equal
		// margins on opposite sides.
		int sizex = (int) (displaymetrics.widthPixels*0.9); 
		int sizey = (int) (displaymetrics.heightPixels*0.9);
		
		int x = (displaymetrics.widthPixels/2) - (sizex/2);
		int y = (displaymetrics.heightPixels/2) - (sizey/2);
		GuiManager.getInstance().resizeLayer(x,y , sizex, sizey);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs before the multi-click check, so it sees every click, including ones
		// ignored here.
		super.onClick(v);
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			// Rows are matched by view id. LayerUpdateUserInfo and LayerChangePass are created new
			// on each accepted click.
			if (v.getId() == R.id.RelativeLayout1) {
				GuiManager.getInstance().gotoLayer(
						new LayerUpdateUserInfo(getContext()));
			} else if (v.getId() == R.id.RelativeLayout2) {
				GuiManager.getInstance().gotoLayer(
						new LayerChangePass(getContext()));
			} else if (v.getId() == R.id.RelativeLayout3) {
				MEUtil.logoutSDKAndGame();
			} else if (v.getId() == R.id.header_account_close_imageview) {
				closeButtonPressed();
			}
		}
	}
}
