/*
 * Service that shows or hides the top banner, the bottom banner and interstitial ads by a
 * visibility flag.
 */
package de.gardavia.stoppycar.interfaces;

import net.seldelia.kengine.evo.interfaces.Service;

public interface AdHandler extends Service {
    public void showTopBanner(final boolean visible);

    public void showBottomBanner(final boolean visible);

    public void showInterstitial(final boolean visible);
}
