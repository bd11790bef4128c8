package net.seldelia.kengine.evo.input;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Service;
import net.seldelia.kengine.evo.interfaces.Updateable;

/**
 * Maps key events to registered bindings; touch and mouse events are passed on unhandled.
 */
public class Keyboard implements Service, Updateable, InputProcessor
{
	private Array<Binding> bindings = new Array<Binding>();
	
	public Keyboard()
	{
		
	}
	
	public Keyboard(Binding... bindings)
	{
		this();
		
		this.bindings.addAll(bindings);
	}
	
	public boolean load(FileHandle file)
	{
		long start = System.currentTimeMillis();
		
		int count = 0;
		boolean result = true;
		
		JsonReader reader = new JsonReader();
		// The top level must be an array of binding objects with a name and optional keys and
		// keysets arrays.
		JsonValue value = reader.parse(file);
		
		if (!value.isArray())
		{
			result = false;
		}
		else
		{
			JsonValue entry = value.child();
			
			while (entry != null)
			{
				boolean loaded = loadBinding(entry);
				// One entry without keys makes the result false, but later entries are still
				// loaded.
				result = result && loaded;
				
				count++;
				entry = entry.next();
			}
			
			GameManager.app.log("Keyboard",
					String.format("Needed %d ms to load %d keyboard bindings from '%s'",
							System.currentTimeMillis() - start, count, file));
		}
		
		return result;
	}
	
	private boolean loadBinding(JsonValue entry)
	{
		String name = entry.getString("name");
		
		Binding binding = new Binding(name);
		
		// Keys
		if (entry.get("keys") != null && entry.get("keys").isArray())
		{
			JsonValue key = entry.get("keys").child();
			while (key != null)
			{
				if (key.isNumber())
				{
					binding.addKey(key.asInt());
				}
				else if (key.isString())
				{
					try
					{
						// A name resolves to the public static int field of the same name in
						// Input.Keys, e.g. "SPACE"; a name that fails is printed and skipped.
						binding.addKey(Input.Keys.class.getField(key.asString()).getInt(null));
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (NoSuchFieldException e)
					{
						e.printStackTrace();
					}
					catch (SecurityException e)
					{
						e.printStackTrace();
					}
				}
				key = key.next();
			}
		}
		
		// keysets
		if (entry.get("keysets") != null && entry.get("keysets").isArray())
		{
			JsonValue keyset = entry.get("keysets").child();
			while (keyset != null)
			{
				KeySet set = new KeySet();
				
				// Each keyset is itself an array of key codes or key names.
				JsonValue key = keyset.child();
				while (key != null)
				{
					if (key.isNumber())
					{
						set.addKey(key.asInt());
					}
					else if (key.isString())
					{
						try
						{
							set.addKey(Input.Keys.class.getField(key.asString()).getInt(null));
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						catch (IllegalAccessException e)
						{
							e.printStackTrace();
						}
						catch (NoSuchFieldException e)
						{
							e.printStackTrace();
						}
						catch (SecurityException e)
						{
							e.printStackTrace();
						}
					}
					key = key.next();
				}
				// A set without keys would count as pressed for ever.
				if (set.getKeys().size > 0) {
					binding.addKeySet(set);
				}
				keyset = keyset.next();
			}
		}
		
		// Registered even when no keys were found, and without checking for an existing name.
		registerBinding(binding);
		
		// Keys are found if a key name resolved or a key set kept a key; a name that failed adds
		// no key.
		return binding.getKeys().size > 0 || binding.getKeySets().size > 0;
	}
	
	/**
	 * Registers a new {@link Binding}.
	 * 
	 * @param binding
	 *            the {@link Binding} to add
	 */
	public void registerBinding(Binding binding)
	{
		// Duplicates are allowed; getBinding returns the first with a matching name.
		bindings.add(binding);
	}
	
	/**
	 * Unregisters a {@link Binding}.
	 * 
	 * @param binding
	 *            the {@link Binding} to remove
	 */
	public void unregisterBinding(Binding binding)
	{
		bindings.removeValue(binding, true);
	}
	
	/**
	 * Gets a binding by its name
	 * 
	 * @param name
	 *            the name of the binding
	 * @return the binding, or null if none has that name
	 */
	public Binding getBinding(String name)
	{
		for (Binding b : bindings)
		{
			if (b.getName().equals(name))
			{
				return b;
			}
		}
		
		return null;
	}
	
	@Override
	public void update(float delta)
	{
		for (Binding b : bindings)
		{
			b.update(delta);
		}
	}
	
	@Override
	public void dispose()
	{
		for (Binding b : bindings)
		{
			b.dispose();
		}
		
		bindings.clear();
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
		boolean handled = false;
		for (Binding b : bindings)
		{
			// single keys
			for (int key : b.getKeys())
			{
				// Only the first binding owning the key is pressed; key sets of all bindings
				// still see the press.
				if (!handled && keycode == key)
				{
					b.setPressed(true);
					
					handled = true;
				}
			}
			
			// keysets
			for (KeySet set : b.getKeySets())
			{
				// Key set presses are recorded but do not consume the event.
				if (set.getKeys().containsKey(keycode))
				{
					set.setPressed(keycode, true);
				}
			}
		}
		
		return handled;
	}
	
	@Override
	public boolean keyUp(int keycode)
	{
		boolean handled = false;
		for (Binding b : bindings)
		{
			// single keys
			for (int key : b.getKeys())
			{
				if (!handled && keycode == key)
				{
					// As in keyDown: release reaches only the first owning binding.
					b.setPressed(false);
					
					handled = true;
				}
			}
			
			// keysets
			for (KeySet set : b.getKeySets())
			{
				if (set.getKeys().containsKey(keycode))
				{
					set.setPressed(keycode, false);
					
					// Releasing any key of a set stages the binding as unused.
					b.setUsed(false);
				}
			}
		}
		
		return handled;
	}
	
	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return false;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}
	
	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}
}
