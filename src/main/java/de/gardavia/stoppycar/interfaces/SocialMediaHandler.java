/*
 * Service contract for sharing text on a chosen platform and for asking whether a platform is
 * supported.
 */
package de.gardavia.stoppycar.interfaces;

import de.gardavia.stoppycar.enums.SocialMediaPlatform;

import net.seldelia.kengine.evo.interfaces.Service;

public interface SocialMediaHandler extends Service {
    public void share(final SocialMediaPlatform platform, final String text);

    public boolean isSupporting(final SocialMediaPlatform network);
}
