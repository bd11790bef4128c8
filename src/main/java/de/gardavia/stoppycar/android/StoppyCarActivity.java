/*
 * Hosts the libGDX game inside an Android activity, shows optional AdMob banners and an
 * interstitial over it, and manages a Google Play Games client. onCreate builds the game view with
 * ad, social and Play handlers, stacks it with the banners in a RelativeLayout, and creates the
 * GoogleApiClient. The inner Handler, handed to the ad handler, turns message codes into banner
 * visibility changes and interstitial shows. Sign-in state lives in the PlayerProfile service:
 * googleSignIn sets it, while a cancelled resolution or googleSignOut clears it, and onResume
 * reconnects only when it is set. pushPlayerProfile mirrors scores, distances and unlocked
 * achievements to Play leaderboards and achievements while connected.
 */
package de.gardavia.stoppycar.android;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler.ConnectionCallback;
import de.gardavia.stoppycar.interfaces.SocialMediaHandler;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.utils.MetricUtils;
import de.gardavia.stoppycar.utils.SponsorUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import net.seldelia.kengine.evo.GameManager;

public class StoppyCarActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Message codes read from msg.what by the handler field; 0 to 3 toggle the two banners and 100
	 * shows the interstitial.
	 */
	protected static final int SHOW_TOP_BANNER = 0;
	protected static final int HIDE_TOP_BANNER = 1;
	protected static final int SHOW_BOTTOM_BANNER = 2;
	protected static final int HIDE_BOTTOM_BANNER = 3;
	
	protected static final int SHOW_INTERSTITIAL = 100;
	
	/**
	 * Both banner views and the interstitial stay null when
	 * SponsorUtils.isSponsoredByOeffentliche() returns true, since initializeAdViews creates them
	 * only otherwise.
	 */
	private AdView topBannerAdView;
	private AdView bottomBannerAdView;
	private InterstitialAd interstitialAd;
	
	/**
	 * Listeners told about the outcome of a 9001 sign-in resolution; filled through
	 * addConnectionCallback and created at the end of onCreate, so callers must not add before
	 * onCreate has run.
	 */
	private Collection<ConnectionCallback> connectionCallbackListeners;
	
	/**
	 * Built once in onCreate with the Plus and Games APIs and scopes; connect and disconnect are
	 * driven by the lifecycle methods and the google* methods below.
	 */
	private GoogleApiClient mGoogleApiClient;
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Two samples request multisample anti-aliasing from the libGDX backend; immersive mode
        // asks it to hide the system bars.
        cfg.numSamples = 2;
        cfg.useImmersiveMode = true;
        
        // Window feature and fullscreen flags are set before initializeForView and setContentView,
        // since requestWindowFeature must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        // The sticky immersive flag exists only from API 19 on, so older devices keep just the
        // fullscreen window flags.
        if (Build.VERSION.SDK_INT >= 19)
        {
        	decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
         
        RelativeLayout layout = new RelativeLayout(this);
        
        // Stays null in sponsored builds, and that null is what the launcher receives as its ad
        // handler.
        AdHandler adHandler = null;
        if(!SponsorUtils.isSponsoredByOeffentliche())
        	adHandler = new AndroidAdHandler(handler);
        SocialMediaHandler socialMediaHandler = new AndroidSocialMediaHandler(this);
        GooglePlayGamesHandler googlePlayGamesHandler = new AndroidPlayHandler(this);
        View gameView =  initializeForView(new StoppyCarLauncher(adHandler, socialMediaHandler, googlePlayGamesHandler), cfg);

        // setSystemUiVisibility sets the whole flag set rather than adding to it, so after this
        // call only LOW_PROFILE is requested.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // The ad views must exist before setupAdLayout adds them to the layout.
        initializeAdViews();

        // The game view goes in first so the banners added after it are drawn on top of it.
        layout.addView(gameView);   
        setupAdLayout(layout);
        
        setContentView(layout);
        
        mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
        
        connectionCallbackListeners = new LinkedList<ConnectionCallback>();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// 9001 is the request code onConnectionFailed passes to startResolutionForResult, so only
		// results of that sign-in resolution are handled here; the 5001 results from the
		// achievement and leaderboard screens reach only the superclass.
		if (requestCode == 9001) {
			
			if (resultCode == RESULT_OK) {

				// After a successful resolution the client retries the connection and listeners
				// are notified right away, without waiting for onConnected.
				mGoogleApiClient.connect();
				
				for(ConnectionCallback connectionCallback : connectionCallbackListeners)
				{
					connectionCallback.onConnectionEstablished();
				}
				
			} else if (resultCode == RESULT_CANCELED) {
				
				// A cancelled sign-in clears the stored flag so onResume and googleConnect stop
				// reconnecting automatically.
				PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
				if (playerProfile != null) {
					playerProfile.setGoogleSignedIn(false);
				}
				
				for(ConnectionCallback connectionCallback : connectionCallbackListeners)
				{
					connectionCallback.onConnectionCanceld();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// PlayerProfile comes from the GameManager service registry and may be absent, hence the
		// null check.
		PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
		
		// Reconnect if the player has signed in with Google before
		if (playerProfile != null) {
			if (playerProfile.isGoogleSignedIn()) {

				// reconnect drops any current connection and connects again.
				mGoogleApiClient.reconnect();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The client stays connected only while the activity is in the foreground; onResume or
		// googleConnect brings it back.
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	private void initializeAdViews()
    {
        // Sponsored builds create no ad views at all.
        if(!SponsorUtils.isSponsoredByOeffentliche())
        {
			topBannerAdView = new AdView(this);
			topBannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			topBannerAdView.setAdSize(AdSize.BANNER);

			bottomBannerAdView = new AdView(this);
			bottomBannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			bottomBannerAdView.setAdSize(AdSize.BANNER);

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
            // Each closed interstitial triggers a fresh load so the next SHOW_INTERSTITIAL message
            // can find a loaded ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

			// One request object is shared by all three initial loads.
			AdRequest adRequest = new AdRequest.Builder().build();

			topBannerAdView.loadAd(adRequest);
			bottomBannerAdView.loadAd(adRequest);
			interstitialAd.loadAd(adRequest);
		}
    }
    
    private void setupAdLayout(RelativeLayout layout)
    {
        if(!SponsorUtils.isSponsoredByOeffentliche())
        {
	        RelativeLayout.LayoutParams adParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        layout.addView(topBannerAdView, adParams);

	        // A new LayoutParams object is built for the second banner because each view keeps the
	        // params instance it was added with.
	        adParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        layout.addView(bottomBannerAdView, adParams);
        }
    }
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent to it from
	 * other threads are processed on the UI thread, where view visibility may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case SHOW_TOP_BANNER:
					topBannerAdView.setVisibility(View.VISIBLE);
					break;
					
				case HIDE_TOP_BANNER:
					topBannerAdView.setVisibility(View.GONE);
					break;
					
				case SHOW_BOTTOM_BANNER:
					bottomBannerAdView.setVisibility(View.VISIBLE);
					break;
					
				case HIDE_BOTTOM_BANNER:
					bottomBannerAdView.setVisibility(View.GONE);
					break;
					
				case SHOW_INTERSTITIAL:
					// When no ad has loaded yet the request is dropped, not queued.
					if(interstitialAd.isLoaded())
						interstitialAd.show();
					break;
			}
		}
	};


	@Override
	public void onConnected(Bundle bundle) {
		
		// getCurrentPlayer may return null, so a placeholder name is printed instead.
		Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
		String displayName;
		if (player == null) {
			displayName = "???";
		} else {
			displayName = player.getDisplayName();
		}
		
		System.out.println(displayName);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
		System.out.println(connectionResult.toString());
		// Only failures that carry a resolution start the sign-in flow, whose result returns to
		// onActivityResult under code 9001; other failures are only printed.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9001);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Connects only if the player signed in before, so a first-time player must go through
	 * googleSignIn.
	 */
	public void googleConnect() {
		
		PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
		
		if (playerProfile != null)
		if(playerProfile.isGoogleSignedIn())
			mGoogleApiClient.connect();
	}
	
	public void googleDisconnect() {
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}
	
	public boolean isConnected() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * The flag is stored before connecting so later onResume calls reconnect; a failed connection
	 * then goes through onConnectionFailed.
	 */
	public void googleSignIn() {
		
		PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
		if (playerProfile != null) {
			playerProfile.setGoogleSignedIn(true);
		}

		mGoogleApiClient.connect();
	}
	
	public void googleSignOut() {
		
		// Access is revoked before the explicit disconnect, and the stored flag is cleared so
		// nothing reconnects on resume.
		Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
		mGoogleApiClient.disconnect();
		
		PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
		if (playerProfile != null) {
			playerProfile.setGoogleSignedIn(false);
		}
	}
	
	/**
	 * Same test as isConnected; it gates every Play call below.
	 */
	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void showAchievements() {
		// Results come back with request code 5001, which onActivityResult leaves to the
		// superclass.
		if (isSignedIn())
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 5001);
	}

	public void showLeaderboards() {
		if(isSignedIn())
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), 5001);
	}

	public void pushPlayerProfile(PlayerProfile playerProfile) {
		
		if(isSignedIn()) {
			// Levels 1 to 9 each have their own leaderboard for the current level's score; any
			// other level submits none, while the overall score after the switch is submitted in
			// every case.
			switch(playerProfile.getCurrentLevel()) {
				case 1:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a1), playerProfile.getCurrentLevelScore());
					break;
				case 2:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a2), playerProfile.getCurrentLevelScore());
					break;
				case 3:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a3), playerProfile.getCurrentLevelScore());
					break;
				case 4:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a4), playerProfile.getCurrentLevelScore());
					break;
				case 5:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a5), playerProfile.getCurrentLevelScore());
					break;
				case 6:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a6), playerProfile.getCurrentLevelScore());
					break;
				case 7:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a7), playerProfile.getCurrentLevelScore());
					break;
				case 8:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a8), playerProfile.getCurrentLevelScore());
					break;
				case 9:
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_highscore_a9), playerProfile.getCurrentLevelScore());
					break;
			}
			
			Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_high_score), playerProfile.getScore());
			
			// Both totals are floored from the pixel distance, and each achievement is updated
			// only once its value reaches 1; a total that converts to 0.7 km floors to 0, so only
			// the metre-based achievement is set.
			int totalDistanceInM = (int) Math.floor(MetricUtils.fromPxToM(playerProfile.getTotalDistance()));
			int totalDistanceInKm = (int) Math.floor(MetricUtils.fromPxToKm(playerProfile.getTotalDistance()));
			
			if (totalDistanceInM > 0) {
				// setSteps sets progress to the given running total rather than adding to it, so
				// pushing the same profile twice leaves progress unchanged.
				Games.Achievements.setSteps(mGoogleApiClient, getString(R.string.achievement_total_distance_1), totalDistanceInM);
			}
			
			if (totalDistanceInKm > 0) {
				Games.Achievements.setSteps(mGoogleApiClient, getString(R.string.achievement_total_distance_2), totalDistanceInKm);
				Games.Achievements.setSteps(mGoogleApiClient, getString(R.string.achievement_total_distance_3), totalDistanceInKm);
			}
			
			
			// Only key presence is checked, so an entry whose value is false still unlocks the
			// matching achievement.
			Map<String, Boolean> achievements = playerProfile.getAchievements();
			if (achievements.containsKey("DIST_PER_GAME_1")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_distance_1));
			}

			if (achievements.containsKey("DIST_PER_GAME_2")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_distance_2));
			}

			if (achievements.containsKey("DIST_PER_GAME_3")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_distance_3));
			}
			
			if (achievements.containsKey("DIST_PER_GAME_NO_BREAK_1")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_distance_no_break_1));
			}

			if (achievements.containsKey("DIST_PER_GAME_NO_BREAK_2")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_distance_no_break_2));
			}

			if (achievements.containsKey("DIST_PER_GAME_NO_BREAK_3")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_distance_no_break_3));
			}
			
			// The three total-score achievements all receive the same running total.
			int totalScore = playerProfile.getTotalScore();
			if (totalScore > 0) {
				Games.Achievements.setSteps(mGoogleApiClient, getString(R.string.achievement_total_score_1), playerProfile.getTotalScore());
				Games.Achievements.setSteps(mGoogleApiClient, getString(R.string.achievement_total_score_2), playerProfile.getTotalScore());
				Games.Achievements.setSteps(mGoogleApiClient, getString(R.string.achievement_total_score_3), playerProfile.getTotalScore());
			}

			if (achievements.containsKey("SCORE_PER_GAME_1")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_score_1));
			}

			if (achievements.containsKey("SCORE_PER_GAME_2")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_score_2));
			}

			if (achievements.containsKey("SCORE_PER_GAME_3")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_score_3));
			}
			
			if (achievements.containsKey("SCORE_PER_GAME_NO_BREAK_1")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_score_no_break_1));
			}

			if (achievements.containsKey("SCORE_PER_GAME_NO_BREAK_2")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_score_no_break_2));
			}

			if (achievements.containsKey("SCORE_PER_GAME_NO_BREAK_3")) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_game_score_no_break_3));
			}
			
		    // VEHICLE_1 to VEHICLE_6 map in order to the six vehicle achievements.
		    if (achievements.containsKey("VEHICLE_1")) {
		    	Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_limousine));
		    }
		    
		    if (achievements.containsKey("VEHICLE_2")) {
		    	Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_stationwagon));
		    }
		    
		    if (achievements.containsKey("VEHICLE_3")) {
		    	Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_minibus));
		    }
		    
		    if (achievements.containsKey("VEHICLE_4")) {
		    	Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_pickup));
		    }
		    
		    if (achievements.containsKey("VEHICLE_5")) {
		    	Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_van));
		    }
		    
		    if (achievements.containsKey("VEHICLE_6")) {
		    	Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_roadster));
		    }
		}
	}

	/**
	 * Listeners are kept for the activity's lifetime with no way to remove them, and one added
	 * twice is notified twice.
	 */
	public void addConnectionCallback(ConnectionCallback connectionCallback) {
		connectionCallbackListeners.add(connectionCallback);
	}
	
}
