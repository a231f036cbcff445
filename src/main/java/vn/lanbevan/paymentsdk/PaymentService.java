package vn.lanbevan.paymentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.me.utils.Utilities;

import java.util.ArrayList;

public class PaymentService {
	public static final String TYPE_SMS = "sms";
	static final String SMS_CONFIRM = "Để thực hiện chức năng này chương trình sẽ gửi tin nhắn tới số %s. Bạn có đồng ý không?";

	private static PaymentService paymentService;
	private Context context;

	private PaymentService(Context context) {
		this.context = context;
	}

	public static PaymentService getInstance(Context context) {
		if (paymentService == null)
			paymentService = new PaymentService(context);
		paymentService.setContext(context);
		return paymentService;
	}

	public void handlePayment(Bundle data) throws Exception {
		String method = data.getString("method");
		if (Utilities.isNullOrEmpty(method))
			throw new Exception("Method variable is empty or null.");

		// If method == "sms" it will send sms to "phone" in Bundle with
		// "message" in Bundle
		if (method.equals(TYPE_SMS)) {
			showSMSComposer(data.getString("phone"),
					data.getString("message"));
		}
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public void sendBackgroudSMS(String phoneNumber, String message) {
		try {
			doSendSMS(phoneNumber, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendSMS(final String phoneNumber, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Utilities.getAppName(context));
		builder.setMessage(String.format(SMS_CONFIRM, phoneNumber));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					doSendSMS(phoneNumber, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doSendSMS(String phoneNumber, String message) throws Exception {

		Log.d("MGOSDK", "Start send SMS.");

		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();

		if (simState == TelephonyManager.SIM_STATE_ABSENT) {
			Toast.makeText(context, "Please insert SIM Card", Toast.LENGTH_SHORT).show();
			throw new Exception("No SIM Card in device");
		}

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED),
				0);

		SmsManager sms = SmsManager.getDefault();

		ArrayList<String> parts = sms.divideMessage(message);

		int messageNum = parts.size();

		if (messageNum > 1) {
			sms.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
		} else if (messageNum == 1) {
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		}

		Log.d("MGOSDK", "Finished send SMS.");
	}

	public void showSMSComposer(String phoneNumber, String message) {

		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";

		final ProgressDialog spinner = new ProgressDialog(context);
		spinner.setMessage("Sending SMS...");

		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					spinner.show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					break;
				}
				arg0.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT));

		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				spinner.dismiss();
				AlertDialog.Builder builder;
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					builder = new AlertDialog.Builder(context);
					builder.setMessage("SMS deliveried success !");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
					break;
				case Activity.RESULT_CANCELED:
					break;
				}
				arg0.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED));

		Intent sendIntent = new Intent("android.intent.action.VIEW");
		sendIntent.putExtra("address", phoneNumber);
		sendIntent.putExtra("sms_body", message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}
}
