/*
 * Dialog holding a DatePicker and a confirm button: pressing it formats the chosen date as
 * zero-padded dd/MM/yyyy, passes the string to the ResultListener's onSuccess, then dismisses.
 */
package vn.lanbevan.mobo.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.ResultListener;

public class MeDatePicker extends Dialog implements View.OnClickListener {

	private DatePicker dateTime;
	private Button setDatebutton;
	private ResultListener<String> resultListener;

	public MeDatePicker(Context context, ResultListener<String> callBack) {
		super(context);
		this.resultListener = callBack;

		setContentView(R.layout.sdk_mobo_updateuserinfo_datetime);
		setTitle(context.getString(R.string.LayerUpdateUserInfo_dialog_title));

		setDatebutton = (Button) findViewById(R.id.button1);
		setDatebutton.setOnClickListener(this);
		dateTime = (DatePicker) findViewById(R.id.datePicker1);

	}

	@Override
	public void onClick(View v) {
		// Example: day 5, month index 2, year Y gives "05/03/Y".
		if (v == setDatebutton) {
			// read the selected date
			dateTime.clearFocus();
			String year = String.valueOf(dateTime.getYear());
			String date = String.valueOf(dateTime.getDayOfMonth());
			if (dateTime.getDayOfMonth() < 10)
				date = "0" + date;
			// DatePicker months are zero-based, hence the +1 before padding.
			String month = String.valueOf(dateTime.getMonth() + 1);
			if (dateTime.getMonth() + 1 < 10)
				month = "0" + month;
			// format as dd/MM/yyyy
			String data = date + "/" + month + "/" + year;
			Log.w("ngay", data);

			// The callback must be non-null; it runs before dismiss.
			resultListener.onSuccess(data);

			dismiss();
		}

	}

}
