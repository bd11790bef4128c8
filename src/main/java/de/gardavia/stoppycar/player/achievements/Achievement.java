/*
 * Describes one unlockable goal and decides, from player profile change events, when that goal is
 * met. An achievement ignores events whose source is not a PlayerProfile, events whose key differs
 * from its objective's key, and all events once the profile already has it. Otherwise the matching
 * check method compares the event's new value, or that value plus the profile's stored total, with
 * the goal, then unlocks the achievement and saves the profile. Objective binds each goal kind to
 * the event key it reacts to, and Level binds each tier to a display color.
 */
package de.gardavia.stoppycar.player.achievements;

import com.badlogic.gdx.graphics.Color;

import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.PlayerProfileEvent;
import de.gardavia.stoppycar.player.PlayerProfileListener;
import de.gardavia.stoppycar.utils.MetricUtils;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;

public class Achievement implements PlayerProfileListener {
    /**
     * Each constant names the PlayerProfileEvent key it reacts to. The TOTAL kinds add the event
     * value to the profile's stored total, the GAME kinds use the event value alone, and the
     * NO_BREAK kinds also require the profile to report isNonstop.
     */
    public enum Objective {
        DISTANCE_TOTAL(PlayerProfileEvent.Key.DISTANCE),
        DISTANCE_GAME(PlayerProfileEvent.Key.DISTANCE),
        DISTANCE_GAME_NO_BREAK(PlayerProfileEvent.Key.DISTANCE),
        SCORE_TOTAL(PlayerProfileEvent.Key.SCORE),
        SCORE_GAME(PlayerProfileEvent.Key.SCORE),
        SCORE_GAME_NO_BREAK(PlayerProfileEvent.Key.SCORE),
        LEVEL(PlayerProfileEvent.Key.LEVEL);

        private PlayerProfileEvent.Key playerProfileKey;

        Objective(PlayerProfileEvent.Key playerProfileKey) {
            if (playerProfileKey == null) {
                throw new IllegalArgumentException("player profile key must not be null!");
            }

            this.playerProfileKey = playerProfileKey;
        }

        public PlayerProfileEvent.Key getPlayerProfileKey() {
            return playerProfileKey;
        }
    }

    /**
     * Display tier of an achievement; each constant carries a Color parsed from a hex string when
     * the enum loads.
     */
    public enum Level {
        BRONZE(Color.valueOf("cd7f32")),
        SILVER(Color.valueOf("d3d3d3")),
        GOLD(Color.valueOf("e8cc36")),
        RED(Color.valueOf("a40000")),
        GREEN(Color.valueOf("4e9a06"));

        private Color color;

        Level(Color color) {
            if (color == null) {
                throw new IllegalArgumentException("color must not be null!");
            }

            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }

    /**
     * Defaults to true; AchievementRepository overrides it from the optional listed field of each
     * JSON entry.
     */
    private boolean listed = true;

    /**
     * Looked up once in the constructor; when it is null, getTitle and getDescription return the
     * stored strings unchanged instead of passing them to get.
     */
    private LanguageManager lang;

    private String key;
    private String title;
    private String description;
    private Level level;
    private Objective objective;
    /**
     * Compared as a float against event values and never validated, so a goal of zero is met by
     * the first matching event with a non-negative value.
     */
    private float goal;
    private String icon;

    /**
     * Every argument except goal is checked, and a null or empty one throws
     * IllegalArgumentException; goal accepts any float.
     */
    public Achievement(String key, String title, String description, Level level, Objective objective, float goal, String icon) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key must not be null or empty!");
        }
        if (title == null || title.isEmpty()) {
            throw new IllegalArgumentException("title must not be null or empty!");
        }
        if (description == null || description.isEmpty()) {
            throw new IllegalArgumentException("description must not be null or empty!");
        }
        if (level == null) {
            throw new IllegalArgumentException("level must not be null!");
        }
        if (objective == null) {
            throw new IllegalArgumentException("objective must not be null!");
        }
        if (icon == null || icon.isEmpty()) {
            throw new IllegalArgumentException("icon must not be null or empty!");
        }

        this.lang = GameManager.getService(LanguageManager.class);

        this.key = key;
        this.title = title;
        this.description = description;
        this.level = level;
        this.objective = objective;
        this.goal = goal;
        this.icon = icon;
    }

    /**
     * Reached through AchievementRepository, which forwards each profile event to every
     * achievement.
     */
    @Override
    public void onPlayerProfileChanged(Object source, PlayerProfileEvent event) {
        if (!(source instanceof PlayerProfile)) {
            GameManager.app.log("Achievement", "Event source is not an instance of PlayerProfile. Ignoring this event.");
            return;
        }

        PlayerProfile playerProfile = (PlayerProfile)source;

        // Checked before any comparison, so an achievement the profile already has is not unlocked
        // and saved again on later events.
        if (isAchieved(playerProfile)) {
            return;
        }

        // Only events whose key matches the objective's key go on; for example, a SCORE event
        // never reaches a DISTANCE_TOTAL achievement.
        if (getObjective().getPlayerProfileKey() == event.getKey()) {

            switch (event.getKey()) {
                case DISTANCE:
                    checkDistance(playerProfile, event);
                    break;
                case SCORE:
                    checkScore(playerProfile, event);
                    break;
                case LEVEL:
                    checkLevel(playerProfile, event);
                    break;
            }
        }
    }

    private void checkDistance(PlayerProfile playerProfile, PlayerProfileEvent event) {
        switch (getObjective()) {
            case DISTANCE_TOTAL:
                float totalDistance = playerProfile.getTotalDistance();
                // The stored total plus the new value is passed through MetricUtils.fromPxToKm
                // before the comparison, so goal is read in the unit that call returns.
                if (MetricUtils.fromPxToKm(totalDistance + (float)event.getNewValue()) >= getGoal()) {
                    playerProfile.unlockAchievement(this);
                    playerProfile.save();
                }
                break;
            case DISTANCE_GAME:
                if (MetricUtils.fromPxToKm((float)event.getNewValue()) >= getGoal()) {
                    playerProfile.unlockAchievement(this);
                    playerProfile.save();
                }
                break;
            case DISTANCE_GAME_NO_BREAK:
                // Returns without unlocking while the profile does not report isNonstop, whatever
                // the distance.
                if (!playerProfile.isNonstop()) {
                    return;
                }

                if (MetricUtils.fromPxToKm((float)event.getNewValue()) >= getGoal()) {
                    playerProfile.unlockAchievement(this);
                    playerProfile.save();
                }
                break;
        }
    }

    private void checkScore(PlayerProfile playerProfile, PlayerProfileEvent event) {
        switch (getObjective()) {
            case SCORE_TOTAL:
                int totalScore = playerProfile.getTotalScore();
                // Example: total score 800, new value 250 and goal 1000 give 1050 >= 1000, so the
                // achievement is unlocked and the profile saved.
                if ((int)event.getNewValue() + totalScore >= getGoal()) {
                    playerProfile.unlockAchievement(this);
                    playerProfile.save();
                }
                break;
            case SCORE_GAME:
                if ((int)event.getNewValue() >= getGoal()) {
                    playerProfile.unlockAchievement(this);
                    playerProfile.save();
                }
                break;
            case SCORE_GAME_NO_BREAK:
                if (!playerProfile.isNonstop()) {
                    return;
                }

                if ((int)event.getNewValue() >= getGoal()) {
                    playerProfile.unlockAchievement(this);
                    playerProfile.save();
                }
                break;
        }
    }

    private void checkLevel(PlayerProfile playerProfile, PlayerProfileEvent event) {
        // LEVEL is the only objective keyed on the LEVEL event key, so this holds for every call
        // made from onPlayerProfileChanged.
        if (getObjective() != Objective.LEVEL) {
            return;
        }

        if ((int)event.getNewValue() >= getGoal()) {
            playerProfile.unlockAchievement(this);
            playerProfile.save();
        }
    }

    public String toString() {
        return key;
    }

    /**
     * Two achievements are equal when their keys match, whatever their other fields;
     * AchievementRepository.add relies on this to reject duplicate keys.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Achievement) {
            Achievement other = (Achievement)obj;

            return other.getKey().equals(getKey());
        }

        return false;
    }



    public String getTitle() {
        return lang != null ? lang.get(title) : title;
    }

    public String getDescription() {
        return lang != null ? lang.get(description) : description;
    }

    public String getKey() {
        return key;
    }

    public Level getLevel() {
        return level;
    }

    public Objective getObjective() {
        return objective;
    }

    public float getGoal() {
        return goal;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Relies on the profile's own record of unlocked achievements, the same check
     * onPlayerProfileChanged makes before comparing.
     */
    public boolean isAchieved(PlayerProfile playerProfile) {
        return playerProfile.hasAchievement(this);
    }

    /**
     * Uses the PlayerProfile service registered with GameManager; call the other overload when a
     * specific profile is at hand.
     */
    public boolean isAchieved() {
        PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);

        return isAchieved(playerProfile);
    }

    /**
     * The unlock checks in this class do not depend on this flag.
     */
    public void setListed(boolean listed) {
        this.listed = listed;
    }

    public boolean isListed() {
        return listed;
    }
}
