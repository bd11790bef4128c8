/*
 * Checks the loading module. Right after start it holds a non-empty load queue, which shrinks
 * frame by frame until the main menu takes over. A vehicle file with no lights still loads. The
 * back key while loading finishes the activity and removes the launcher service.
 */
package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.entities.VehiclePrototype;
import de.gardavia.stoppycar.resources.StoppyResourceManager;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

import org.junit.Test;

public class LoadingModuleTest extends GameRun {

	@Test
	public void loadingScreenDrainsTheQueueThenShowsTheMainMenu() {
		start();
		assertTrue(module() instanceof LoadingModule);
		ResourceManager rm = GameManager.getService(ResourceManager.class);
		int queued = rm.getToLoadCount();
		assertTrue(queued > 0);

		// One frame has to load at least one queued asset, so the count falls below the value read
		// before it.
		phone.frame();
		assertTrue(rm.getToLoadCount() < queued);
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));

		// a vehicle that has no lights loads with none
		FileHandle van = Gdx.files.local("van.json");
		// The file is written to local storage with no lights entry, and false overwrites any
		// earlier file. The loader must still succeed and give a zero-length lights array.
		van.writeString("{ name: van, primary: cars#van, details: cars#van_details, shadow: cars#van_shadow, colors: [ { name: white, hex: ffffff } ] }", false);
		assertTrue(((StoppyResourceManager) rm).loadVehiclePrototype("proto#plain#van", van, null));
		assertEquals(0, rm.get("proto#plain#van", VehiclePrototype.class).getLights().length);
	}

	@Test
	public void backKeyDuringLoadingEndsTheGame() {
		start();
		key(KeyEvent.KEYCODE_BACK);

		assertTrue(phone.isFinished());
		// With no GameLauncher left, module() would return null.
		assertNull(GameManager.getService(GameLauncher.class));
	}
}
