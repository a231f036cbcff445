package vn.lanbevan.skylightsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The event SDK's small dialog: a message with an OK button, or a waiting message; sized from the square size.
 */
public class MoboDialog extends Dialog {
	public enum DialogType {
		DIALOG_OK, DIALOG_WAITING
	}

	private TextView tvTitle;
	private TextView tvMessage;
	private View btnOK;

	public MoboDialog(Activity activity, DialogType type, int squareSize) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (type == DialogType.DIALOG_WAITING) {
			setContentView(R.layout.skylight_dialog_waiting);
			getWindow().setLayout(squareSize / 2, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			setContentView(R.layout.skylight_dialog_ok);
			getWindow().setLayout(squareSize, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		tvTitle = (TextView) findViewById(R.id.title);
		tvMessage = (TextView) findViewById(R.id.message);
		btnOK = findViewById(R.id.btn_yes);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setOKListener(final View.OnClickListener listener) {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				dismiss();
			}
		});
	}
}
