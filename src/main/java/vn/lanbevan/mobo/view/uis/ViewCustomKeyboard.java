package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * The SDK's own on-screen keyboard (inside MeDialog).
 */
public class ViewCustomKeyboard extends KeyboardView {

	public ViewCustomKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showWithAnimation(Animation animation) {
		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}

	public void hideWithAnimation(Animation animation) {
		startAnimation(animation);
		setVisibility(View.GONE);
	}
}
