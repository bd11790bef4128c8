/*
 * Loads one resource list and two language files into fresh managers, both serially and through a
 * queue drained by performLoading. It checks that each kind of entry arrives the same way either
 * way. It also covers a skin loaded over an atlas key, disposing of textures reached only through
 * regions, and events fired by method name.
 */
package net.seldelia.kengine.evo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;
import java.util.List;

import net.seldelia.kengine.evo.eventsystem.Event;
import net.seldelia.kengine.evo.eventsystem.EventHandler;
import net.seldelia.kengine.evo.eventsystem.EventListener;
import net.seldelia.kengine.evo.graphics.Animation;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

import org.junit.Test;

public class EngineResourcesTest extends EngineRun {

	/**
	 * One check per entry kind: texture filter, a sheet region, atlas, skin, a one-page and a
	 * two-page font, an animation and a sound. Only "missing" may come back null.
	 */
	private void assertAllLoadedButTheMissingOne(ResourceManager rm) {
		assertEquals(Texture.TextureFilter.Linear, rm.get("texture", Texture.class).getMinFilter());
		assertEquals(8, rm.get("sheet#right", TextureRegion.class).getRegionX());
		// The sheet is stored only as its named regions such as "sheet#right", not as a Texture
		// under "sheet".
		assertNull(rm.get("sheet", Texture.class));
		assertNull(rm.get("missing", Texture.class));
		assertNotNull(rm.get("atlas", TextureAtlas.class).findRegion("tile"));
		assertNotNull(rm.get("skin", Skin.class).getRegion("tile"));
		assertEquals(8, rm.get("font", BitmapFont.class).getLineHeight(), 0);
		assertEquals(2, rm.get("font_pages", BitmapFont.class).getRegions().size);
		Animation walk = rm.get("walk", Animation.class);
		assertTrue(walk.hasFrameSet("up"));
		walk.setCurrentFrameSet("up");
		assertEquals(8, walk.getRegion().getRegionX());
		assertNotNull(rm.get("beep", Sound.class));
	}

	@Test
	public void resourcesLoadSeriallyOrInParallelAndAFailedEntryDoesNotStopTheRest() {
		start(new Launcher(false, new Module()));
		readTestData();

		ResourceManager serial = new ResourceManager();
		// The serial load returns false because one entry fails, yet it goes on and loads every
		// other entry.
		assertFalse(serial.load(testData("all.res"), false));
		assertAllLoadedButTheMissingOne(serial);

		ResourceManager parallel = new ResourceManager();
		parallel.load(testData("all.res"), true);
		// Nine entries are queued, and none is loaded before performLoading runs. Each loop pass
		// checks that the sound is still absent until the queue reports done.
		assertEquals(9, parallel.getToLoadCount());
		while (!parallel.performLoading()) {
			assertNull(parallel.get("beep", Sound.class));
		}
		assertAllLoadedButTheMissingOne(parallel);
	}

	@Test
	public void aSkinLoadedOverItsAtlasTakesItOverAndDisposeFreesTheTextureOfRegions() {
		start(new Launcher(false, new Module()));
		readTestData();
		ResourceManager rm = new ResourceManager();
		rm.load(testData("all.res"), false);

		// Loading a skin under the existing "atlas" key succeeds, and the key then also yields a
		// Skin with the atlas's region.
		assertTrue(rm.loadSkin("atlas", testData("square.atlas"), null));
		assertNotNull(rm.get("atlas", Skin.class).getRegion("tile"));

		Texture sheet = rm.get("sheet#left", TextureRegion.class).getTexture();
		// libGDX sets a texture's GL handle to 0 when it is disposed. The 0 shows that the sheet's
		// texture, reached only through its regions, was freed as well.
		rm.dispose();
		assertEquals(0, sheet.getTextureObjectHandle());
	}

	@Test
	public void languagesLoadSeriallyOrInParallelWithADefaultAndMarkMissingStrings() {
		start(new Launcher(false, new Module()));
		readTestData();

		LanguageManager serial = new LanguageManager();
		serial.load(testData("en.lang"), false);
		// "hello" has a de_DE string, "Hallo". "bye" has none, so the missing string comes back as
		// the language key, a colon and the string key.
		serial.setCurrent("de_DE");
		assertEquals("Hallo", serial.get("hello"));
		assertEquals("de_DE:bye", serial.get("bye"));
		// After more.lang loads, the current language reads en_US again, and "bye" now resolves.
		serial.load(testData("more.lang"), false);
		assertEquals("en_US", serial.getCurrent().getKey());
		assertEquals("Bye", serial.get("bye"));

		LanguageManager parallel = new LanguageManager();
		parallel.load(testData("en.lang"), true);
		parallel.load(testData("more.lang"), true);
		assertFalse(parallel.isLoaded());
		// The empty loop only pumps the queue until both files are in.
		while (!parallel.performLoading()) {
		}
		assertEquals("Hello", parallel.get("hello"));
		assertEquals("Bye", parallel.get("bye"));
	}

	/**
	 * fireEvent looks listeners' methods up by name, so only listeners declaring onGreeting are
	 * called.
	 */
	public interface GreetingListener extends EventListener {
		void onGreeting(Object source, Event event);
	}

	@Test
	public void aFiredEventReachesTheMethodOfThatNameOnEachListener() {
		start(new Launcher(false, new Module()));
		List<Object> heard = new ArrayList<>();
		EventHandler<EventListener> handler = new EventHandler<>("sender");
		// This listener has no onGreeting, and firing passes over it without error.
		handler.addListener(new EventListener() {
		});
		GreetingListener first = (source, event) -> heard.add(source);
		handler.addListener(first);
		handler.addListener((GreetingListener) (source, event) -> heard.add(event));

		Event event = new Event();
		handler.fireEvent("onGreeting", event);
		// Both greeting listeners ran in the order they were added: the first recorded the
		// handler's source, the second the event itself.
		assertEquals(List.of("sender", event), heard);
	}
}
