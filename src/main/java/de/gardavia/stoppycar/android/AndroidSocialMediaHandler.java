/*
 * Shares text through Android's system share chooser, built from an ACTION_SEND intent whose title
 * and subject come from the language service. Only SocialMediaPlatform.ANY is handled; any other
 * platform makes share do nothing and isSupporting return false. isSupporting reports ANY as
 * supported only when an activity is present, matching what share can do.
 */
package de.gardavia.stoppycar.android;

import android.content.Intent;

import de.gardavia.stoppycar.enums.SocialMediaPlatform;
import de.gardavia.stoppycar.interfaces.SocialMediaHandler;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;

public class AndroidSocialMediaHandler implements SocialMediaHandler {

	private StoppyCarActivity activity;
	private boolean facebookInstalled;

	public AndroidSocialMediaHandler(StoppyCarActivity activity) {
		this.activity = activity;
		this.facebookInstalled = false;
	}

	@Override
	public void share(SocialMediaPlatform platform, String text) {
		LanguageManager lang = GameManager.getService(LanguageManager.class);

		try {
			switch (platform) {
				case ANY:

					// A plain-text send intent carries the given text; its title and subject are
					// localized through the sharing.* keys.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND)
							.setType("text/plain")
							.putExtra(Intent.EXTRA_TEXT, text)
							.putExtra(Intent.EXTRA_TITLE, lang.get("sharing.title"))
							.putExtra(Intent.EXTRA_SUBJECT, lang.get("sharing.subject"));

					// Wrapping the intent in a chooser lets the user pick the target app each
					// time, with a localized chooser title.
					activity.startActivity(Intent.createChooser(sharingIntent, lang.get("sharing.intent_title")));

					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isSupporting(SocialMediaPlatform platform) {
		// Starts false, so every platform except ANY with an activity present is reported
		// unsupported.
		boolean supported = false;

		switch(platform) {
			case ANY:
				if(activity != null) supported = true;
				break;
		}

		return supported;
	}

	@Override
	public void dispose() {

	}
}
