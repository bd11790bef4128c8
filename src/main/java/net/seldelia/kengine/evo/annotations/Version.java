package net.seldelia.kengine.evo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for Finished classes. Sets the current version number.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Version
{
	/**
	 * @return the major version number
	 */
	int major();
	
	/**
	 * @return the minor version number
	 */
	int minor();
	
	/**
	 * @return the build version number
	 */
	int build();
	
	/**
	 * @return the revision version number
	 */
	int revision();
}
