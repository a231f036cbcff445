/*
 * Turns key presses from the SDK's custom keyboard into edits of the focused EditText inside the
 * target dialog. Delete, clear, cursor and focus keys act on the field directly. Cancel, shift,
 * number and number-or-character keys are passed back through the result listener as tags 4, 5, 6
 * and 7 for the keyboard owner to handle. Any other code is inserted at the cursor as the
 * character with that code.
 */
package vn.lanbevan.mobo.util;

import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.sdk.lib.ResultListener;

public class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	public final static int CodeDelete = -5; // Keyboard.KEYCODE_DELETE
	public static final int CodeCancel = -3; // Keyboard.KEYCODE_CANCEL
	public static final int CodePrev = 55000; // Move focus to the previous field
	public static final int CodeAllLeft = 55001; // MoveCursor all left in
													// current text field
	public static final int CodeLeft = 55002; // Move cursor one left
	public static final int CodeRight = 55003; // Move cursor one right
	public static final int CodeAllRight = 55004; // MoveCursor all right in
													// current text field
	public static final int CodeNext = 55005; // Move focus to the next field
	public static final int CodeClear = 55006; // Clear fill in text
	public static final int CodeShift = 0; // Change Case
	public static final int CodeNumberKeyBoard = -100; // Show/Hide number
														// keyboard
	public static final int CodeChangeNumberAndCharacter = -101; // Change from
																	// number
																	// keyboard
																	// to
																	// character
																	// keyboard
																	// and
																	// vice
																	// versa

	private Dialog mTargetDialog;

	/**
	 * Receives only the four tag messages, never text.
	 */
	private ResultListener<ModelReturnMessage> resultListener;

	public KeyboardActionListener(Dialog mTargetDialog,
			ResultListener<ModelReturnMessage> resultListenner) {
		this.mTargetDialog = mTargetDialog;
		this.resultListener = resultListenner;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		View focusCurrent = mTargetDialog.getCurrentFocus();
		// getClass is compared exactly, so focus on any subclass of EditText, or on no view,
		// ignores the key.
		if (focusCurrent == null || focusCurrent.getClass() != EditText.class) {
			return;
		}
		EditText edittext = (EditText) focusCurrent;
		Editable editable = edittext.getText();
		// Only the selection start is used. With "abc" and the cursor at 2, delete removes "b" and
		// leaves "ac"; a selected range is not removed as a whole.
		int start = edittext.getSelectionStart();
		if (primaryCode == CodeCancel) {
			ModelReturnMessage result = new ModelReturnMessage(4, null);
			resultListener.onSuccess(result);
		} else if (primaryCode == CodeDelete) {
			if (editable != null && start > 0) {
				editable.delete(start - 1, start);
			}
		} else if (primaryCode == CodeClear) {
			if (editable != null) {
				editable.clear();
			}
		} else if (primaryCode == CodeLeft) {
			// Left and right moves are clamped to the bounds of the text, so presses at either end
			// do nothing.
			if (start > 0) {
				edittext.setSelection(start - 1);
			}
		} else if (primaryCode == CodeRight) {
			if (start < edittext.length()) {
				edittext.setSelection(start + 1);
			}
		} else if (primaryCode == CodeAllLeft) {
			edittext.setSelection(0);
		} else if (primaryCode == CodeAllRight) {
			edittext.setSelection(edittext.length());
		} else if (primaryCode == CodePrev) {
			// Focus moves to the previous or next focusable view; when focusSearch finds none, the
			// focus stays put.
			View focusNew = edittext.focusSearch(View.FOCUS_BACKWARD);
			if (focusNew != null) {
				focusNew.requestFocus();
			}
		} else if (primaryCode == CodeNext) {
			View focusNew = edittext.focusSearch(View.FOCUS_FORWARD);
			if (focusNew != null) {
				focusNew.requestFocus();
			}
		} else if (primaryCode == CodeShift) {
			ModelReturnMessage result = new ModelReturnMessage(5, null);
			resultListener.onSuccess(result);
		} else if (primaryCode == CodeNumberKeyBoard) {
			ModelReturnMessage result = new ModelReturnMessage(6, null);
			resultListener.onSuccess(result);
		} else if (primaryCode == CodeChangeNumberAndCharacter) {
			ModelReturnMessage result = new ModelReturnMessage(7, null);
			resultListener.onSuccess(result);
		} else {
			// The code is cast straight to a char, so code 97 inserts "a" at the cursor position.
			editable.insert(start, Character.toString((char) primaryCode));
		}

	}

	/**
	 * Press, release, text and swipe events are ignored; all input goes through onKey.
	 */
	@Override
	public void onPress(int primaryCode) {
		// nothing
	}

	@Override
	public void onRelease(int primaryCode) {
		// nothing
	}

	@Override
	public void onText(CharSequence text) {
		// nothing
	}

	@Override
	public void swipeDown() {
		// nothing
	}

	@Override
	public void swipeLeft() {
		// nothing
	}

	@Override
	public void swipeRight() {
		// nothing
	}

	@Override
	public void swipeUp() {
		// nothing
	}
}
