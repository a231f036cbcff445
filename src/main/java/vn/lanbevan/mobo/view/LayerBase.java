package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.util.GuiManager;

/**
 * Base of every account screen shown in MeDialog.
 */
public class LayerBase extends RelativeLayout implements View.OnClickListener {

	/** true while an SDK layer is on screen */
	public static boolean showLayerFlag = false;

	protected View parentView;

	public LayerBase(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Set by every new layer; only closeButtonPressed clears it.
		showLayerFlag = true;
	}

	public void handleMessage(ModelReturnMessage message) {
	}

	@Override
	public void onClick(View v) {
	}

	public static void bold(TextView textView, String... strings) {
		boldWithColor(textView, "#9A9A9A", strings);
	}

	public static void boldWithColor(TextView textView, String color, String... strings) {
		String tempString = textView.getText().toString();
		for (String string : strings) {
			// Null and empty strings are skipped: replacing "" would insert the markup between
			// every character.
			if (string != null && !"".equals(string)) {
				String text = "<font color='" + color + "'><b>" + string + "</b></font>";
				tempString = tempString.replace(string, text);
			}
		}
		// The whole text is parsed as HTML, so markup already in the text is interpreted too.
		textView.setText(Html.fromHtml(tempString), TextView.BufferType.SPANNABLE);
	}

	/** Hooks the field to the SDK keyboard: the number pad for phone/number fields, letters otherwise. */
	public void showKeyBoard(int flag, EditText editText) {
		showKeyBoard(flag, editText, 0);
	}

	public void showKeyBoard(int flag, EditText editText, int offset) {
		int type = editText.getInputType() & InputType.TYPE_MASK_CLASS;
		hookKeyboard(editText, type == InputType.TYPE_CLASS_PHONE || type == InputType.TYPE_CLASS_NUMBER ? 0 : 1, offset);
	}

	/** Hooks the field to the letters keyboard whatever its input type. */
	public void showKeyBoardWithOutType(int flag, EditText editText, int offset) {
		hookKeyboard(editText, 1, offset);
	}

	private void hookKeyboard(final EditText editText, final int edTag, final int offset) {
		// Keeps the system keyboard from opening, so only the SDK keyboard shows.
		editText.setShowSoftInputOnFocus(false);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					openKeyboard(edTag, offset);
				}
			}
		});
		// A tap on a field that already has focus brings no focus change, so clicks open the
		// keyboard as well.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeyboard(edTag, offset);
			}
		});
		// Posted so it runs after layout. The field takes focus only if no EditText in the layer
		// has it yet, so the first hooked field wins.
		editText.post(new Runnable() {
			@Override
			public void run() {
				if (!(findFocus() instanceof EditText)) {
					editText.requestFocus();
				}
			}
		});
	}

	private void openKeyboard(int edTag, int offset) {
		GuiManager.getInstance().showKeyboardWithAnimation(edTag);
		moveViewUp(offset);
	}

	/** Moves the layer up by offset dp; -1 puts it back. */
	public void moveViewUp(int offset) {
		// Offset is in dp: 100 at density 2.0 moves the layer up 200 px. Any negative value resets
		// it.
		setTranslationY(offset < 0 ? 0 : -offset * getResources().getDisplayMetrics().density);
	}

	public void closeButtonPressed() {
		GuiManager.getInstance().hideDialog();
		showLayerFlag = false;
	}
}
