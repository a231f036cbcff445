/*
 * Opens the welcome screen by handing a new LayerWelcomeMessageNew to the GUI manager.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;

import vn.lanbevan.mobo.util.GuiManager;

public class LayerWelcomeMessage {
	
	public LayerWelcomeMessage (Context context) {
		GuiManager.getInstance().gotoLayer(new LayerWelcomeMessageNew(context));
	}
}
