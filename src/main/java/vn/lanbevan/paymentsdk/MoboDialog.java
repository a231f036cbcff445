package vn.lanbevan.paymentsdk;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

/** The payment SDK's small dialog: a message with an OK button, with Yes/No buttons, or with a spinner. */
public class MoboDialog extends Dialog {
	public enum DialogType {
		DIALOG_OK, DIALOG_YES_NO, DIALOG_WAITING
	}

	private TextView tvTitle;
	private TextView tvMessage;

	public MoboDialog(Activity activity, DialogType type, int squareSize) {
		super(activity, R.style.mopaydialogstyle);
		if (type == DialogType.DIALOG_OK) {
			setContentView(R.layout.dialog_ok);
		}
		else if (type == DialogType.DIALOG_YES_NO) {
			setContentView(R.layout.dialog_yes_no);
		}
		else {
			setContentView(R.layout.dialog_waiting);
		}
		tvTitle = (TextView) findViewById(R.id.title);
		tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, squareSize * 28 / 640);
		if (tvTitle != null) {
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, squareSize * 32 / 640);
		}
		getWindow().setLayout(type == DialogType.DIALOG_WAITING ? LayoutParams.WRAP_CONTENT : squareSize * 9 / 10,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setOKListener(View.OnClickListener ok) {
		setCloseListener(R.id.btn_yes, ok);
	}

	public void setYesNoListener(View.OnClickListener yes, View.OnClickListener no) {
		setCloseListener(R.id.btn_yes, yes);
		setCloseListener(R.id.btn_no, no);
	}

	/** The button runs the listener, then closes the dialog. */
	private void setCloseListener(int buttonId, final View.OnClickListener listener) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
	}
}
