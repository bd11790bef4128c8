package net.seldelia.kengine.evo.eventsystem;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import net.seldelia.kengine.evo.GameManager;

/**
 * Class for a single event.
 * 
 * @param <L>
 *            the type of {@link EventListener} to be used
 */
public class EventHandler<L extends EventListener> implements Disposable
{
	/**
	 * Passed as the first argument to every listener method.
	 */
	private Object sender;
	
	/** {@link com.badlogic.gdx.utils.Array} with all {@link EventListener}s that should listen to the event */
	private Array<L> listeners;
	
	/**
	 * Creates a new EventHandler.
	 * 
	 * @param sender
	 *            the Object that has this EventHandler
	 */
	public EventHandler(Object sender)
	{
		this.sender = sender;
		
		listeners = new Array<L>();
	}
	
	/**
	 * Adds a new {@link EventListener} to the {@link EventHandler}.
	 * 
	 * @param listener
	 *            the {@link EventListener}
	 */
	public void addListener(L listener)
	{
		// Compared by identity; adding the same listener again is ignored, so it is called once
		// per fire.
		if (!listeners.contains(listener, true))
		{
			listeners.add(listener);
		}
	}
	
	/**
	 * Removes an {@link EventListener} from the {@link EventHandler}.
	 * 
	 * @param listener
	 *            the {@link EventListener}
	 */
	public void removeListener(L listener)
	{
		listeners.removeValue(listener, true);
	}
	
	/**
	 * Fires the event. Listeners without a matching method are logged as errors.
	 * 
	 * @param cmd
	 *            the command of the event. This is the method which will be called.
	 * @param event
	 *            the event passed to the listeners
	 */
	@SuppressWarnings("unchecked")
	public <E extends Event> void fireEvent(String cmd, E event)
	{
		for (L listener : listeners)
		{
			try
			{
				// Looks for a public method named cmd taking (Object, the exact runtime class of
				// event); a method declaring a supertype of the event is not found.
				Method m = ClassReflection.getMethod(listener.getClass(), cmd, Object.class, event.getClass());
				m.setAccessible(true);
				m.invoke(listener, sender, event);
			}
			catch (ReflectionException e)
			{
				// A failure for one listener is only logged; the loop goes on with the remaining
				// listeners.
				GameManager.app.error("EventSystem",
						String.format("Event '%s' could not be fired for listener '%s'", cmd, listener), e);
			}
		}
	}
	
	@Override
	public void dispose()
	{
		listeners.clear();
	}
}
