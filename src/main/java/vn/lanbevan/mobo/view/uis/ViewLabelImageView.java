package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image button whose image alone says nothing: it writes its word (android:contentDescription) over the image,
 * smaller where the word is wider than the button.
 */
public class ViewLabelImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;

	public ViewLabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 sp in pixels: 20 px at a scaled density of 2.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
		paint.setColor(0xFF212121);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() == null) {
			return;
		}
		String word = getContentDescription().toString();
		paint.setTextSize(textSize);
		float width = paint.measureText(word);
		// Leaves 1 px on each side.
		if (width > getWidth() - 2) {
			// Shrinks the text in proportion. A 120 px word in a 100 px view is drawn at 98/120 of
			// the size.
			paint.setTextSize(textSize * (getWidth() - 2) / width);
		}
		// Ascent is negative, so this baseline centres the text vertically.
		canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
