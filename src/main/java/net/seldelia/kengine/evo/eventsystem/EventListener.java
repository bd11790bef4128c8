package net.seldelia.kengine.evo.eventsystem;

/**
 * Parent interface for all {@link EventListener}s
 */
public interface EventListener
{
}
