package vn.lanbevan.mobo.view.uis;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;

/**
 * The SDK's alert with one or two buttons. A click closes it and tells the delegate which button (0 = first/left,
 * 1 = second/right). A one-button dialog with tag 2 (manual activation) opens the SMS composer to phoneactive with
 * the body activemobo.
 */
public class AlertViewDialog extends Dialog {

	public interface AlertDialogDelegate {
		void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex);
	}

	public static String activemobo;
	public static String phoneactive;

	public int tag;
	public TextView tv_content;
	private AlertDialogDelegate delegate;
	private boolean twoButtons;

	public AlertViewDialog(Context context, String title, String content, String button,
			AlertDialogDelegate delegate) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.delegate = delegate;
		setContentView(R.layout.sdk_mobo_dialog_ok);
		init(title, content);
		initButton((TextView) findViewById(R.id.well_come_text_header), button, 0);
	}

	public AlertViewDialog(Context context, String title, String content, String leftButton, String rightButton,
			AlertDialogDelegate delegate) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.delegate = delegate;
		twoButtons = true;
		setContentView(R.layout.sdk_mobo_dialog_action);
		init(title, content);
		initButton((TextView) findViewById(R.id.btnMoboDialog1), leftButton, 0);
		initButton((TextView) findViewById(R.id.btnMoboDialog2), rightButton, 1);
	}

	private void init(String title, String content) {
		setCancelable(true);
		((TextView) findViewById(R.id.tvMoboDialogTitle)).setText(title);
		tv_content = (TextView) findViewById(R.id.tvDialogMessage);
		tv_content.setText(content);
	}

	private void initButton(TextView button, String label, final int buttonIndex) {
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (tag == 2 && !twoButtons) {
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneactive));
					sms.putExtra("sms_body", activemobo);
					getContext().startActivity(sms);
				}
				delegate.onButtonClick(AlertViewDialog.this, tag, buttonIndex);
			}
		});
	}
}
