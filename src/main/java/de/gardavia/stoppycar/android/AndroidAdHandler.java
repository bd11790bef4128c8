/*
 * Turns ad requests into empty messages sent to an Android Handler, using the message codes
 * defined on StoppyCarActivity, so the actual banner and interstitial work runs on the thread that
 * owns the handler. In development mode every request is turned into a hide. Nothing is held
 * besides the handler.
 */
package de.gardavia.stoppycar.android;

import android.os.Handler;

import de.gardavia.stoppycar.interfaces.AdHandler;

import net.seldelia.kengine.evo.GameManager;

public class AndroidAdHandler implements AdHandler {

	private final Handler handler;

	public AndroidAdHandler(Handler handler) {
		// Every method sends through the handler, so a null one is rejected up front.
		if(handler == null) throw new IllegalArgumentException("handler must not be null!");
		this.handler = handler;
	}


	@Override
	public void showTopBanner(boolean show) {
		if(GameManager.isDevelopmentMode()) show = false;
		handler.sendEmptyMessage(show ? StoppyCarActivity.SHOW_TOP_BANNER : StoppyCarActivity.HIDE_TOP_BANNER);
	}

	@Override
	public void showBottomBanner(boolean show) {
		if(GameManager.isDevelopmentMode()) show = false;
		handler.sendEmptyMessage(show ? StoppyCarActivity.SHOW_BOTTOM_BANNER : StoppyCarActivity.HIDE_BOTTOM_BANNER);
	}

	@Override
	public void showInterstitial(boolean show) {
		if(GameManager.isDevelopmentMode()) show = false;

		// We can't hide a not existing interstitial
		if(show) {
			handler.sendEmptyMessage(StoppyCarActivity.SHOW_INTERSTITIAL);
		} else {
			GameManager.app.log("AndroidAdHandler", "showInterstitial - show = false is not supported.");
		}
	}

	@Override
	public void dispose() {

	}
}
