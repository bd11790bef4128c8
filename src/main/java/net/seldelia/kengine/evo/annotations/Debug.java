/*
 * Marker annotation with no members, kept at runtime so reflection can find it, and allowed only
 * on type declarations.
 */
package net.seldelia.kengine.evo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Debug
{
}
