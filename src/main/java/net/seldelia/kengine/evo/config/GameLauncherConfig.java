/*
 * Immutable holder for one launcher flag, fixed at construction.
 */
package net.seldelia.kengine.evo.config;

public class GameLauncherConfig
{
	public final boolean engineIntro;
	
	public GameLauncherConfig(boolean engineIntro)
	{
		this.engineIntro = engineIntro;
	}
}
