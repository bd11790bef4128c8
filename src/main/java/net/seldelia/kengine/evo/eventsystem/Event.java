package net.seldelia.kengine.evo.eventsystem;

import java.util.Date;

/**
 * Parent class of all Events.
 */
public class Event
{
	/** The {@link Date} the event was created. */
	Date time;
	
	/**
	 * Creates a new Event.
	 */
	public Event()
	{
		// Stamped at construction, so getTimeFired reports creation time, not the time of firing.
		time = new Date();
	}
	
	public Date getTimeFired()
	{
		return time;
	}
}
