package vn.lanbevan.paymentsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText with a clear ("x") button on its right while it has focus and text; the button says "Xóa". */
public class ClearableEditText extends EditText {
	private Drawable clearIcon;
	private final Paint clearWord = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(R.drawable.sdk_mobo_ico_input_delete);
		// Bounds must be set because setCompoundDrawables uses the drawable's own bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		clearWord.setColor(0xFF212121);
		clearWord.setTextAlign(Paint.Align.CENTER);
		clearWord.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, getResources().getDisplayMetrics()));
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The icon shows only while the field is focused and not empty.
				setClearIconVisible(isFocused() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The label is drawn only while the right drawable is the clear icon itself.
		if (getCompoundDrawables()[2] == clearIcon) {
			// The canvas scrolls with the text, so the scroll offsets keep the label fixed over
			// the icon.
			canvas.drawText("Xóa", getScrollX() + getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth() / 2f,
					getScrollY() + (getHeight() - clearWord.ascent() - clearWord.descent()) / 2f, clearWord);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
			// Clearing the text fires onTextChanged, which hides the icon.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept.
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}
}
