/*
 * Service contract for a Google Play Games link. It covers connecting, signing in and out,
 * querying both states, pushing a player profile, opening the achievement and leaderboard views,
 * and registering callbacks for connection outcomes.
 */
package de.gardavia.stoppycar.interfaces;

import de.gardavia.stoppycar.player.PlayerProfile;

import net.seldelia.kengine.evo.interfaces.Service;

public interface GooglePlayGamesHandler extends Service {
    public void connect();

    public void disconnect();

    public boolean isConnected();

    public void pushPlayerProfile(final PlayerProfile playerProfile);

    public void showAchievements();

    public void showLeaderboards();

    public void signIn();

    public void signOut();

    public boolean isSignedIn();

    public static interface ConnectionCallback {
        public void onConnectionEstablished();

        public void onConnectionCanceld();
    }

    public void addConnectionCallback(final ConnectionCallback callback);
}
