/*
 * Loads achievement definitions from a JSON array file, keeps them in insertion order with unique
 * keys, and forwards every player profile event to each one. The constructor reads the file once;
 * a null, missing or non-array file is logged and leaves the repository empty. Lookups scan the
 * list by key, and dispose clears it.
 */
package de.gardavia.stoppycar.player.achievements;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import de.gardavia.stoppycar.player.PlayerProfileEvent;
import de.gardavia.stoppycar.player.PlayerProfileListener;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Service;

public class AchievementRepository implements Service, PlayerProfileListener {
    private Array<Achievement> achievements;

    public AchievementRepository(FileHandle file) {
        this.achievements = new Array<>();

        // A null file is only logged, not reported as an error, and the list stays empty.
        if (file == null) {
            GameManager.app.log("AchievementRepository", "no achievement resource file defined");

            return;
        } else if (!file.exists() || file.isDirectory()) {
            GameManager.app.error("AchievementRepository"
                    ,"achievement resource file does not exist or is directory");

            return;
        }

        JsonReader reader = new JsonReader();
        JsonValue value = reader.parse(file);

        if (!value.isArray()) {
            GameManager.app.error("AchievementRepository", "wrong achievement resource format");

            return;
        }

        // Walks the array's children; each entry needs key, title, description, level, objective,
        // goal and icon, while listed defaults to true.
        for (JsonValue entry = value.child(); entry != null; entry = entry.next()) {
            String key = entry.getString("key");
            String title = entry.getString("title");
            String description = entry.getString("description");
            // valueOf throws IllegalArgumentException for a name that matches no constant, and the
            // exception leaves the constructor, so no later entry is loaded.
            Achievement.Level level = Achievement.Level.valueOf(entry.getString("level"));
            Achievement.Objective objective = Achievement.Objective.valueOf(entry.getString("objective"));
            float goal = entry.getFloat("goal");
            String icon = entry.getString("icon");
            boolean listed = entry.getBoolean("listed", true);

            Achievement achievement = new Achievement(key, title, description
                    , level, objective, goal, icon);
            achievement.setListed(listed);

            // Duplicates are decided by Achievement.equals, that is by key, so the first entry
            // with a key is kept and later ones are only logged.
            if (!add(achievement)) {
                GameManager.app.log("AchievementRepository", "achievement " + achievement + " already exist");
            }
        }
    }

    public boolean add(Achievement achievement) {
        boolean added = false;

        // With identity false, contains compares using equals, so the check is by key, in a linear
        // scan.
        if (!achievements.contains(achievement, false)) {
            achievements.add(achievement);

            added = true;
        }

        return added;
    }

    /**
     * Returns the first achievement whose key equals the argument, or null when none does,
     * including for a null key.
     */
    public Achievement get(String key) {
        for (Achievement achievement : achievements) {
            if (achievement.getKey().equals(key)) {
                return achievement;
            }
        }

        return null;
    }

    public Achievement[] getAll() {
        return achievements.toArray(Achievement.class);
    }

    /**
     * Forwards in list order; each achievement filters the event itself by source, key and unlock
     * state.
     */
    public void onPlayerProfileChanged(Object source, PlayerProfileEvent event) {
        for (int i = 0; i < achievements.size; i++) {
            achievements.get(i).onPlayerProfileChanged(source, event);
        }
    }

    @Override
    public void dispose() {
        // Sets the list to null, so dispose must be the last call on this repository.
        achievements.clear();
        achievements = null;
    }
}
