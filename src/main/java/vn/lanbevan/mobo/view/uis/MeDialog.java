package vn.lanbevan.mobo.view.uis;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.LayerBase;

/**
 * The one window that hosts the account layers, one at a time, above the SDK keyboard (keyboard_view).
 */
public class MeDialog extends Dialog {
	private ViewGroup layerContainer;
	private boolean resized = false;

	public MeDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setOwnerActivity(activity);
		setContentView(R.layout.sdk_mobo_me_dialog);
		layerContainer = (ViewGroup) findViewById(R.id.layer_container);
	}

	public ViewGroup getLayerContainer() {
		return layerContainer;
	}

	/** Shows layer instead of the current one; a layer that did not resize itself fills the window. */
	public void goToLayer(LayerBase layer) {
		// A resizeWithRatio call applies only to the next goToLayer. Call it before goToLayer; any
		// later layer fills the window again.
		if (!resized) {
			layerContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		resized = false;
		// The container holds exactly one layer at a time.
		layerContainer.removeAllViews();
		layerContainer.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Places the layer area at (x, y) with the given size, in pixels. */
	public void resizeWithRatio(float x, float y, float width, float height) {
		// Values are cut to whole pixels: 100.7 becomes 100.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height,
				Gravity.TOP | Gravity.LEFT);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		layerContainer.setLayoutParams(params);
		resized = true;
	}

	public void showWellComeMessage(String content) {
		Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
	}
}
