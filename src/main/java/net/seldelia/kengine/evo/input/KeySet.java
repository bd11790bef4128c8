/*
 * A key chord: a map from each key code to whether it is down, and the chord counts as pressed
 * only when every key in it is down. A set with no keys counts as pressed, since the loop finds no
 * released key.
 */
package net.seldelia.kengine.evo.input;

import com.badlogic.gdx.utils.ObjectMap;

public class KeySet
{
	// Map for the keys and boolean if they're pressed
	private ObjectMap<Integer, Boolean> keys;
	
	public KeySet(int... keys)
	{
		this.keys = new ObjectMap<Integer, Boolean>();
		
		for (int key : keys)
		{
			this.keys.put(key, false);
		}
	}
	
	protected ObjectMap<Integer, Boolean> getKeys()
	{
		return keys;
	}
	
	protected void addKey(int key)
	{
		keys.put(key, false);
	}
	
	/**
	 * Key codes not in the set are ignored, so presses never add keys.
	 */
	protected void setPressed(int key, boolean pressed)
	{
		if (keys.containsKey(key))
		{
			keys.put(key, pressed);
		}
	}
	
	public boolean isPressed()
	{
		for (boolean pressed : keys.values())
		{
			if (!pressed)
			{
				return false;
			}
		}
		return true;
	}
	
}
