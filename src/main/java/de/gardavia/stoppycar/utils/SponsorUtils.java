/*
 * Returns true when the default locale string begins with "de_", as "de_DE" does.
 */
package de.gardavia.stoppycar.utils;

import java.util.Locale;

public class SponsorUtils {

	public static boolean isSponsoredByOeffentliche() {
		return Locale.getDefault().toString().startsWith("de_");
	}

}
