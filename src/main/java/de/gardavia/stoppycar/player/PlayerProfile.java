/*
 * Keeps the player's save game (scores, distances, attempts, unlocked levels, vehicles and
 * achievements, plus the chosen vehicle and colours) in a static libGDX Preferences store shared
 * by all instances. The constructor loads that store into fields. save writes the fields back,
 * flushes, and hands the profile to the Google Play Games service when one was found; dispose
 * calls save. Setters for scores, distances, attempts, flags and the unlocked level fire
 * onPlayerProfileChanged only when the value changes, and an achievement going from false to true
 * fires onAchievementUnlocked. Per-run values such as score, distance, current level and nonstop
 * live only in memory and are never persisted.
 */
package de.gardavia.stoppycar.player;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Disposable;

import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.player.achievements.Achievement;
import de.gardavia.stoppycar.player.achievements.AchievementEvent;
import de.gardavia.stoppycar.player.achievements.AchievementListener;

import java.util.HashMap;
import java.util.Map;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.eventsystem.EventHandler;
import net.seldelia.kengine.evo.interfaces.Service;

public class PlayerProfile implements Disposable, Service {

    private static final String PREFERENCE_KEY =                         "de.gardavia.stoppycar.savegame";
    private static final String PREFERENCE_KEY_HIGHSCORE =               "highscore";
    private static final String PREFERENCE_KEY_TOTALSCORE =              "totalScore";
    private static final String PREFERENCE_KEY_TOTAL_DISTANCE =          "totalDistance";
    private static final String PREFERENCE_KEY_VEHICLE_SELECTED =        "vehicle.selected";
    private static final String PREFERENCE_KEY_PREFIX_VEHICLE_COLOR_SELECTED = "vehicle.color.selected_";
    private static final String PREFERENCE_KEY_GOOGLE_SIGN_IN =          "googleSignedIn";
    private static final String PREFERENCE_KEY_ATTEMPTS =                "attempts";
    private static final String PREFERENCE_KEY_PREFIX_ACHIEVEMENT =      "achievement_";
    private static final String PREFERENCE_KEY_LEVEL_UNLOCKED =          "level.unlocked";
    private static final String PREFERENCE_KEY_VEHICLE_UNLOCKED =        "vehicle.unlocked";
    private static final String PREFERENCE_KEY_LONGEST_DISTANCE =        "longestDistance";

    /**
     * Opened once when the class loads, so GameManager.app must be ready before PlayerProfile is
     * first touched; every instance reads and writes the same store.
     */
    private static final Preferences preferences = GameManager.app.getPreferences(PREFERENCE_KEY);

    private int highScore;

    /**
     * Per-level best scores for levels 0..9, stored under the keys highscore0 to highscore9; the
     * overall best is kept separately in highScore.
     */
    private int[] highScores = new int[10];

    /**
     * Set by updateHighScore when the run beat the best; setScore clears it again once the score
     * is at or below the best.
     */
    private boolean newHighScore;

    private boolean newLevelHighScore;

    /**
     * Run score, checked against highScore; currentLevelScore below is the one checked against the
     * per-level table and added to totalScore.
     */
    private int score;

    private int currentLevelScore;

    private int totalScore;

    private float totalDistance;

    /**
     * Distance of the current run; updateTotalDistance adds it to totalDistance, and setDistance
     * raises longestDistance when it is exceeded.
     */
    private float distance;

    private float longestDistance;

    private boolean googleSignedIn;

    private int attempts;

    private int currentLevel;

    private int unlockedLevel;

    private int unlockedVehicle;

    private String selectedVehicle;

    private boolean nonstop;

    private final EventHandler<PlayerProfileListener> playerProfileEventHandler = new EventHandler<>(this);

    private final EventHandler<AchievementListener> achievementEventHandler = new EventHandler<>(this);

    /**
     * Maps an achievement key to its unlocked flag, persisted as achievement_<key>; VEHICLE_<n>
     * and COLORS_<n> keys also drive vehicle and colour unlocks.
     */
    private Map<String, Boolean> achievements = new HashMap<>();

    /**
     * Maps a vehicle name to its chosen colour index, persisted as
     * vehicle.color.selected_<vehicle>.
     */
    private Map<String,Integer> selectedColors = new HashMap<>();

    /**
     * Looked up once at construction and may be null, which save checks before pushing.
     */
    private final GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);

    public PlayerProfile() {
        load();
    }

    /**
     * Writes every persistent field, flushes so the values reach storage, then pushes the profile
     * to Google Play Games. Map entries are only put, never removed, so a colour or achievement
     * dropped from memory keeps its stored key.
     */
    public void save() {
        preferences.putInteger(PREFERENCE_KEY_HIGHSCORE, highScore);
        for(int i = 0; i < highScores.length; i++) {
            preferences.putInteger(PREFERENCE_KEY_HIGHSCORE + i, highScores[i]);
        }
        preferences.putInteger(PREFERENCE_KEY_HIGHSCORE, highScore);
        preferences.putInteger(PREFERENCE_KEY_TOTALSCORE, totalScore);
        preferences.putFloat(PREFERENCE_KEY_TOTAL_DISTANCE, totalDistance);
        preferences.putFloat(PREFERENCE_KEY_LONGEST_DISTANCE, longestDistance);
        preferences.putInteger(PREFERENCE_KEY_ATTEMPTS, attempts);
        preferences.putInteger(PREFERENCE_KEY_LEVEL_UNLOCKED, unlockedLevel);
        preferences.putInteger(PREFERENCE_KEY_VEHICLE_UNLOCKED, unlockedVehicle);
        preferences.putString(PREFERENCE_KEY_VEHICLE_SELECTED, selectedVehicle);

        for(Map.Entry<String,Integer> selectedColor : selectedColors.entrySet()) {
            preferences.putInteger(PREFERENCE_KEY_PREFIX_VEHICLE_COLOR_SELECTED + selectedColor.getKey(), selectedColor.getValue());
        }

        for (Map.Entry<String, Boolean> achievement : achievements.entrySet()) {
            preferences.putBoolean(PREFERENCE_KEY_PREFIX_ACHIEVEMENT + achievement.getKey(), achievement.getValue());
        }

        preferences.putBoolean(PREFERENCE_KEY_GOOGLE_SIGN_IN, googleSignedIn);
        preferences.flush();

        if(googlePlayGamesHandler != null) {
            this.googlePlayGamesHandler.pushPlayerProfile(this);
        }
    }

    /**
     * Reads each field with a default for a fresh install: 0, vehicle supermini, and Google
     * sign-in true. The two maps are filled by scanning all stored keys; entries already in the
     * maps are kept, and stored keys overwrite them.
     */
    public void load() {
        highScore = preferences.getInteger(PREFERENCE_KEY_HIGHSCORE, 0);
        for(int i = 0; i < highScores.length; i++) {
            highScores[i] = preferences.getInteger(PREFERENCE_KEY_HIGHSCORE + i, 0);
        }
        totalScore = preferences.getInteger(PREFERENCE_KEY_TOTALSCORE, 0);
        totalDistance = preferences.getFloat(PREFERENCE_KEY_TOTAL_DISTANCE, 0);
        longestDistance = preferences.getFloat(PREFERENCE_KEY_LONGEST_DISTANCE, 0);
        attempts = preferences.getInteger(PREFERENCE_KEY_ATTEMPTS, 0);

        unlockedLevel = preferences.getInteger(PREFERENCE_KEY_LEVEL_UNLOCKED, 0);
        unlockedVehicle = preferences.getInteger(PREFERENCE_KEY_VEHICLE_UNLOCKED, 0);
        selectedVehicle = preferences.getString(PREFERENCE_KEY_VEHICLE_SELECTED, "supermini");

        // Colour and achievement keys have no fixed list, so every stored key is checked by
        // prefix. For example, achievement_VEHICLE_3 becomes key VEHICLE_3 with its boolean and
        // raises unlockedVehicle to at least 3.
        for(Map.Entry<String,?> pref : preferences.get().entrySet()) {
            if(pref.getKey().startsWith(PREFERENCE_KEY_PREFIX_VEHICLE_COLOR_SELECTED)) {
                String key = pref.getKey().replaceFirst(PREFERENCE_KEY_PREFIX_VEHICLE_COLOR_SELECTED,"");
                // Values come back as plain objects, so they are parsed from their string form.
                selectedColors.put(key, Integer.parseInt(pref.getValue().toString()));
            }
            if (pref.getKey().startsWith(PREFERENCE_KEY_PREFIX_ACHIEVEMENT)) {
                String key = pref.getKey().replaceFirst(PREFERENCE_KEY_PREFIX_ACHIEVEMENT, "");
                achievements.put(key, Boolean.parseBoolean(pref.getValue().toString()));
                if(key.startsWith("VEHICLE_")) {
                    unlockVehicle(Integer.parseInt(key.split("_")[1]));
                }
            }
        }
        googleSignedIn = preferences.getBoolean(PREFERENCE_KEY_GOOGLE_SIGN_IN, true);
    }

    public int getHighScore() {
        return highScore;
    }

    /**
     * Fires HIGH_SCORE only on a real change, so PlayerProfileEvent never receives equal old and
     * new values.
     */
    public void setHighScore(int highScore) {
        int old = this.highScore;
        this.highScore = highScore;
        if (old != this.highScore) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.HIGH_SCORE, old, this.highScore));
        }
    }

    /**
     * The flag is set before highScore moves, so its event reaches listeners first. For example,
     * with highScore 120, a score of 150 sets the flag and raises highScore to 150, while a score
     * of 120 clears the flag.
     */
    public void updateHighScore() {
        if (score > highScore) {
            setNewHighScore(true);
            setHighScore(score);
        } else {
            setNewHighScore(false);
        }
    }

    /**
     * Same check against the current level's entry; currentLevel indexes highScores unchecked
     * here, so it must be 0..9.
     */
    public void updateLevelHighScore() {
        if(currentLevelScore > highScores[currentLevel]) {
            setNewLevelHighScore(true);
            setHighScore(currentLevel, currentLevelScore);
        } else {
            setNewLevelHighScore(false);
        }
    }

    /**
     * Out-of-range levels such as -1 or 10 read as 0, and the setter below ignores them.
     */
    public int getHighScore(int level) {
        return level >= 0 && level < highScores.length ? highScores[level] : 0;
    }

    public void setHighScore(int level, int highScore) {
        if(level >= 0 && level < highScores.length) {
            int old = highScores[level];
            highScores[level] = highScore;
            if (old != highScores[level]) {
                // The event carries no level number, so listeners cannot tell which level's best
                // changed.
                playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.HIGH_SCORE, old, highScores[level]));
            }
        }
    }

    /**
     * Adds the level score, not score, to the running total; calling it twice for one run counts
     * that run twice.
     */
    public void updateTotalScore() {
        setTotalScore(totalScore + currentLevelScore);
    }

    public boolean isNewHighScore() {
        return newHighScore;
    }

    public void setNewHighScore(boolean newHighScore) {
        boolean old = this.newHighScore;
        this.newHighScore = newHighScore;
        if (old != this.newHighScore) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.NEW_HIGH_SCORE, old, this.newHighScore));
        }
    }

    public boolean isNewLevelHighScore() {
        return newLevelHighScore;
    }

    public void setNewLevelHighScore(boolean newLevelHighScore) {
        boolean old = this.newLevelHighScore;
        this.newLevelHighScore = newLevelHighScore;
        if (old != this.newLevelHighScore) {
            // Reported under the NEW_HIGH_SCORE key, the same key setNewHighScore uses, so
            // listeners see both flags under one key.
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.NEW_HIGH_SCORE, old, this.newLevelHighScore));
        }
    }

    public boolean isNonstop() {
        return nonstop;
    }

    public void setNonstop(boolean nonstop) {
        boolean old = this.nonstop;
        this.nonstop = nonstop;
        if(old != this.nonstop) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.NONSTOP, old, this.nonstop));
        }
    }

    public int getScore() {
        return score;
    }

    /**
     * Only clears the new-best flag; setting it is left to updateHighScore. The clear happens
     * before the score changes, so its event comes first.
     */
    public void setScore(int score) {
        if(score <= highScore) {
            setNewHighScore(false);
        }
        int old = this.score;
        this.score = score;
        if(this.score != old) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.SCORE, old, this.score));
        }
    }

    public int getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(int score) {
        // Indexes highScores directly with the current level, so that level must be 0..9.
        if(score <= highScores[getCurrentLevel()]) {
            setNewLevelHighScore(false);
        }
        int old = this.currentLevelScore;
        this.currentLevelScore = score;
        if(this.currentLevelScore != old) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.LEVEL_SCORE, old, this.currentLevelScore));
        }
    }

    public int getCurrentLevelHighScore() {
        return getHighScore(getCurrentLevel());
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int score) {
        int old = this.totalScore;
        this.totalScore = score;
        if(this.totalScore != old) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.TOTAL_SCORE, old, this.totalScore));
        }
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    /**
     * A change is judged on whole units. Going from 12.4 to 12.9 fires nothing; going from 12.9 to
     * 13.1 fires TOTAL_DISTANCE with old 12 (an int) and new 13.1 (a float). The field always
     * takes the new value.
     */
    public void setTotalDistance(float totalDistance) {
        int old = (int)this.totalDistance;
        this.totalDistance = totalDistance;
        if(old != (int)this.totalDistance) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.TOTAL_DISTANCE, old, this.totalDistance));
        }
    }

    public void updateTotalDistance() {
        setTotalDistance(getTotalDistance()+ distance);
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Raises longestDistance first, so a new record fires LONGEST_DISTANCE before DISTANCE;
     * DISTANCE follows the same whole-unit rule as setTotalDistance.
     */
    public void setDistance(float distance) {
        if(distance > longestDistance) {
            setNewLongestDistance(distance);
        }
        int old = (int)this.distance;
        this.distance = distance;
        if(old != (int)this.distance) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.DISTANCE, old, this.distance));
        }
    }

    public float getLongestDistance() {
        return longestDistance;
    }

    public void setNewLongestDistance(float longestDistance) {
        float old = this.longestDistance;
        this.longestDistance = longestDistance;
        if(old != this.longestDistance) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.LONGEST_DISTANCE, old, this.longestDistance));
        }
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        int old = this.attempts;
        this.attempts = attempts;
        if(old != this.attempts) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.ATTEMPTS, old, this.attempts));
        }
    }

    public void addAttempt() {
        setAttempts(getAttempts() + 1);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Not persisted and fires no event; it picks which highScores entry the level methods use.
     */
    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getUnlockedLevel() {
        return unlockedLevel;
    }

    /**
     * Stores the value as given, so unlike unlockVehicle it can also lower the unlocked level.
     */
    public void unlockLevel(int unlockedLevel) {
        int old = this.unlockedLevel;
        this.unlockedLevel = unlockedLevel;
        if(old != this.unlockedLevel) {
            playerProfileEventHandler.fireEvent("onPlayerProfileChanged", new PlayerProfileEvent(PlayerProfileEvent.Key.LEVEL, old, this.unlockedLevel));
        }
    }

    /**
     * A missing key counts as locked, and the containsKey check keeps get from unboxing null.
     */
    public boolean hasAchievement(Achievement achievement) {
        return achievements.containsKey(achievement.getKey()) && achievements.get(achievement.getKey());
    }

    public void unlockAchievement(Achievement achievement) {
        setAchievement(achievement, true);
    }

    /**
     * Records the flag, then for a VEHICLE_<n> key raises unlockedVehicle to n whatever the flag;
     * the part after the first underscore must parse as an int. onAchievementUnlocked fires only
     * on a false-to-true change, so re-unlocking or locking sends nothing.
     */
    public void setAchievement(Achievement achievement, boolean value) {
        boolean old = hasAchievement(achievement);
        achievements.put(achievement.getKey(), value);
        if(achievement.getKey().startsWith("VEHICLE_")) {
            unlockVehicle(Integer.parseInt(achievement.getKey().split("_")[1]));
        }
        if(!old && hasAchievement(achievement)) {
            achievementEventHandler.fireEvent("onAchievementUnlocked", new AchievementEvent(achievement));
        }
    }

    public boolean isGoogleSignedIn() {
        return googleSignedIn;
    }

    public void setGoogleSignedIn(boolean googleSignIn) {
        this.googleSignedIn = googleSignIn;
    }

    /**
     * Returns the live map, so changes made by callers also reach save.
     */
    public Map<String, Boolean> getAchievements() {
        return achievements;
    }

    public void addListener(PlayerProfileListener listener) {
        playerProfileEventHandler.addListener(listener);
    }

    public void removeListener(PlayerProfileListener listener) {
        playerProfileEventHandler.removeListener(listener);
    }

    public void addListener(AchievementListener listener) {
        achievementEventHandler.addListener(listener);
    }

    public void removeListener(AchievementListener listener) {
        achievementEventHandler.removeListener(listener);
    }

    /**
     * The handlers are disposed before save, so no listener hears of later changes; save still
     * writes and pushes the final state.
     */
    @Override
    public void dispose() {
        playerProfileEventHandler.dispose();
        achievementEventHandler.dispose();
        save();
    }

    /**
     * Zeroes values through the setters, so listeners get an event for each change, then clears
     * the stored keys; the clear reaches storage at the next flush, such as in save. Per-level
     * high scores, vehicle and colour choices, unlockedVehicle and the sign-in flag stay in
     * memory, so a later save writes them back.
     */
    public void reset() {
        achievements.clear();
        setTotalDistance(0);
        setDistance(0);
        setNewLongestDistance(0);
        setHighScore(0);
        setScore(0);
        setTotalScore(0);
        setAttempts(0);
        unlockLevel(0);
        preferences.clear();
    }

    public int getUnlockedVehicles() {
        return unlockedVehicle;
    }

    /**
     * Keeps the highest level seen, so a lower value never takes unlocks back; for example, at 3,
     * unlockVehicle(2) leaves 3.
     */
    public void unlockVehicle(int level) {
        unlockedVehicle = Math.max(unlockedVehicle, level);
    }

    public void setSelectedVehicle(String vehicle) {
        this.selectedVehicle = vehicle;
    }

    public String getSelectedVehicle() {
        return selectedVehicle;
    }

    /**
     * Keyed by the currently selected vehicle, so select the vehicle before choosing its colour.
     */
    public void setSelectedColor(int selectedColor) {
        selectedColors.put(selectedVehicle, selectedColor);
    }

    public int getSelectedColor() {
        // Returns 0 when no colour has been chosen for this vehicle.
        return selectedColors.containsKey(selectedVehicle) ? selectedColors.get(selectedVehicle) : 0;
    }

    /**
     * Colours 0 and 1 are open on every vehicle. For the rest, the answer depends on the highest
     * COLORS_<n> key present, counted whatever its flag, and on selectedVehicle.
     */
    public boolean isUnlocked(int color) {

        if(color < 2) {
            return true;
        }

        // highest unlocked color tier from the COLORS_<n> achievements
        int currentMaxLevel = 0;
        for (Map.Entry<String, Boolean> achievement : achievements.entrySet()) {
            if (achievement.getKey().startsWith("COLORS_")) {
                currentMaxLevel = Math.max(currentMaxLevel,Integer.parseInt(achievement.getKey().split("_")[1]));
            }
        }

        // Each case down the list needs one more tier for the same colour. With tier 3, supermini
        // opens colours below 8, car below 6 and stationwagon below 4, while minibus and pickup
        // open nothing beyond the free two. Van opens only at tiers 6 to 8 and roadster at tiers 7
        // to 8; other tiers and unknown vehicles fall through to false.
        switch (selectedVehicle) {
            case "supermini":
                return currentMaxLevel * 2 + 2 > color;
            case "car":
                return currentMaxLevel * 2 > color;
            case "stationwagon":
                return currentMaxLevel * 2 - 2 > color;
            case "minibus":
                return currentMaxLevel * 2 - 4 > color;
            case "pickup":
                return currentMaxLevel * 2 - 6 > color;
            case "van":
                switch (currentMaxLevel) {
                    case 6:
                        return 4 > color;
                    case 7:
                        return 7 > color;
                    case 8:
                        return true;
                }
                break;
            case "roadster":
                switch (currentMaxLevel) {
                    case 7:
                        return 6 > color;
                    case 8:
                        return true;
                }
                break;
        }

        return false;
    }
}
