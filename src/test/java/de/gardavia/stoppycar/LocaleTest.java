/*
 * Starts the game under a chosen default locale and checks what that locale decides: the language
 * key, the menu texts drawn with the recorded arrow font, and for a German device the sponsor's
 * loading images, blue background, no ad service, no banner views and a sponsor car on the car
 * selection. GameRun's endRun puts the device locale back after each test, so setting the default
 * here does not reach other tests.
 */
package de.gardavia.stoppycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.google.android.gms.ads.AdView;

import de.gardavia.stoppycar.graphics.OeffentlicheColors;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;

import java.util.List;
import java.util.Locale;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

import org.junit.Test;

public class LocaleTest extends GameRun {

	@Test
	public void theDeviceLocaleChoosesGermanOrEnglishStrings() {
		Locale.setDefault(Locale.GERMANY);
		// The locale has to be set before startToMainMenu, because the language is picked while
		// the game starts.
		List<String> drawn = startToMainMenu("din_arrow");
		assertEquals("de_DE", GameManager.getService(LanguageManager.class).getCurrent().getKey());
		assertTrue(drawn.contains("Statistik"));
		assertTrue(drawn.contains("Einstellungen"));
		// A drawn text that begins with the language key would be a lookup that found no
		// translation.
		assertFalse(drawn.stream().anyMatch(text -> text.startsWith("de_DE:")));

		Locale.setDefault(Locale.FRANCE);
		// startToMainMenu begins a new run, so French gets its own language choice, which ends on
		// en_US.
		drawn = startToMainMenu("din_arrow");
		assertEquals("en_US", GameManager.getService(LanguageManager.class).getCurrent().getKey());
		assertTrue(drawn.contains("Settings"));
	}

	@Test
	public void aGermanDeviceShowsTheSponsorsLoadingScreenAndCarAndNoAds() {
		Locale.setDefault(Locale.GERMANY);
		start();
		ResourceManager rm = GameManager.getService(ResourceManager.class);
		assertNotNull(rm.get("oeffentliche#logo", TextureRegion.class));
		assertNotNull(rm.get("oeffentliche#slogan", TextureRegion.class));
		assertEquals(OeffentlicheColors.BLUE, module().getBackground());
		assertNull(GameManager.getService(AdHandler.class));
		ViewGroup layout = (ViewGroup) phone.getView().getParent();
		for (int i = 0; i < layout.getChildCount(); i++) assertFalse(layout.getChildAt(i) instanceof AdView);

		assertTrue(phone.playUntil(() -> module() instanceof de.gardavia.stoppycar.modules.MainModule));
		phone.play(2);
		GameManager.getService(PlayerProfile.class).unlockLevel(1);
		tapBigButton();
		phone.play(2);
		// With level 1 unlocked the big button opens the level selection, where the right button
		// of the first row (780, 470) switches to car selection.
		tap(780, ROW_1);
		assertEquals(TrafficJam.State.CarSelection, ((TrafficJam) module()).getState());
		phone.play(2);
		// The left arrow (x 300) goes one car back, which on a German device selects the
		// "oeffentliche" car.
		tap(300, ROW_1);
		assertEquals("oeffentliche", GameManager.getService(PlayerProfile.class).getSelectedVehicle());
	}
}
