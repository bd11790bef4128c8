/*
 * Builds StoppyCarActivity through Robolectric alone, without GameRun, and checks what onCreate
 * sets up: StoppyCarLauncher as the application listener, the ad, social media and Play Games
 * handlers in GameManager, and exactly two banner views beside the game view, both hidden. The
 * @After method disposes GameManager so the services registered here are not left for later tests.
 */
package de.gardavia.stoppycar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdView;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.interfaces.SocialMediaHandler;

import net.seldelia.kengine.evo.GameManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoppyCarActivityTest {

	@After
	public void emptyServiceRegistry() {
		GameManager.dispose();
	}

	@Test
	public void onCreateHostsTheLauncherWithItsHandlersAndHiddenBanners() {
		// setup() runs the activity through create, start and resume, so the handlers are
		// registered by the time it returns.
		StoppyCarActivity activity = Robolectric.buildActivity(StoppyCarActivity.class).setup().get();

		AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
		assertTrue(activity.getApplicationListener() instanceof StoppyCarLauncher);
		assertNotNull(GameManager.getService(AdHandler.class));
		assertNotNull(GameManager.getService(SocialMediaHandler.class));
		assertNotNull(GameManager.getService(GooglePlayGamesHandler.class));

		// The banners are siblings of the game view, so they are found through the view's parent
		// layout.
		ViewGroup layout = (ViewGroup) graphics.getView().getParent();
		int banners = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof AdView) {
				assertEquals(View.GONE, child.getVisibility());
				banners++;
			}
		}
		// Each AdView found must be GONE, and there must be exactly two.
		assertEquals(2, banners);
	}
}
