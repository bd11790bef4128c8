/*
 * Named input binding that counts as pressed when its own key flag is set or when any of its key
 * sets has all its keys down. The key flag and the key sets' flags are written from outside
 * through the protected setters. Usage is double-buffered: isPressed and setUsed write a staged
 * value, and update copies it into the value that isUsed reports, so a press seen during one frame
 * is reported as used only after the next update.
 */
package net.seldelia.kengine.evo.input;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import net.seldelia.kengine.evo.interfaces.Updateable;

public class Binding implements Updateable, Disposable
{
	private String name;
	
	private boolean pressed;
	private boolean used; // if the binding was found and used at the current frame
	/**
	 * Pending value of used, applied by update.
	 */
	private boolean stagedUsed;
	
	private Array<Integer> keys;
	private Array<KeySet> keySets;
	
	public Binding(String name)
	{
		this.keys = new Array<Integer>();
		this.keySets = new Array<KeySet>();
		
		this.name = name;
	}
	
	public Binding(String name, int... keys)
	{
		this.keys = new Array<Integer>();
		this.keySets = new Array<KeySet>();
		
		this.name = name;
		
		for (int k : keys)
		{
			this.keys.add(k);
		}
	}
	
	public Binding(String name, KeySet... keySets)
	{
		this.keys = new Array<Integer>();
		this.keySets = new Array<KeySet>();
		
		this.name = name;
		
		this.keySets.addAll(keySets);
	}
	
	public boolean isUsed()
	{
		return used;
	}
	
	protected void setUsed(boolean used)
	{
		this.stagedUsed = used;
	}
	
	/**
	 * Querying has a side effect: a true result stages the binding as used.
	 */
	public boolean isPressed()
	{
		boolean pressed = this.pressed;
		
		for (KeySet set : keySets)
		{
			pressed = pressed || set.isPressed();
		}
		
		if (pressed)
		{
			setUsed(true);
		}
		
		return pressed;
	}
	
	/**
	 * A new press clears both the used and the staged flag, so each press starts out unused.
	 */
	protected void setPressed(boolean pressed)
	{
		if (pressed)
		{
			used = false;
			stagedUsed = false;
		}
		
		this.pressed = pressed;
	}
	
	protected Array<Integer> getKeys()
	{
		return keys;
	}
	
	public void addKey(int key)
	{
		// keys are boxed, so they are compared by value
		if (!keys.contains(key, false))
			keys.add(key);
	}
	
	/**
	 * Returns true also when the key was absent, so false appears only if a present key could not
	 * be removed.
	 */
	public boolean removeKey(int key)
	{
		return keys.contains(key, false) ? keys.removeValue(key, false) : true;
	}
	
	protected Array<KeySet> getKeySets()
	{
		return keySets;
	}
	
	public void addKeySet(KeySet set)
	{
		if (!keySets.contains(set, true))
			keySets.add(set);
	}
	
	public boolean removeKeySet(KeySet set)
	{
		return keySets.contains(set, true) ? keySets.removeValue(set, true) : true;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public void update(float delta)
	{
		used = stagedUsed;
	}
	
	@Override
	public void dispose()
	{
		keys.clear();
		keySets.clear();
	}
	
}
