/*
 * Draws one achievement as a fixed 800 by 175 panel: the background, an icon base tinted by the
 * achievement level, the icon with its detail overlay, then an unlocked label, the title and the
 * description. Locked achievements get a grey 0.75 tint and a darker icon base. Each section sets
 * the batch color, font color and font scale it needs and restores them before the next section.
 * Child elements render last, on top of the panel.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.gardavia.stoppycar.player.achievements.Achievement;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class UiAchievement extends UiElement {

    public static final int WIDTH = 800;
    public static final int HEIGHT = 175;

    private Achievement achievement;
    private LanguageManager lang;
    private BitmapFont font;
    private TextureRegion background, iconbase, icondetails, icon;

    public UiAchievement(float x, float y, Achievement achievement) {
        super(x, y, WIDTH, HEIGHT);

        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;
        lang = GameManager.getService(LanguageManager.class);

        font = rm.get("din_arrow", BitmapFont.class);
        background = rm.get("achievements#background", TextureRegion.class);
        iconbase = rm.get("achievements#iconbase", TextureRegion.class);
        icondetails = rm.get("achievements#icondetails", TextureRegion.class);
        // The icon region is looked up by the achievement's icon name under the same key prefix as
        // the fixed panel parts.
        icon = rm.get("achievements#" + achievement.getIcon(), TextureRegion.class);

        this.achievement = achievement;
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        // Copy, since the batch hands out its live color instance
        Color originalColor = new Color(batch.getColor());
        if (!achievement.isAchieved()) {
            batch.setColor(.75f, .75f, .75f, 1f);
        }
        // The origin is the element center, so scale grows or shrinks the background around its
        // middle.
        batch.draw(background, getX(), getY(), getWidth() / 2, getHeight() / 2, getWidth(), getHeight(), getScaleX(), getScaleY(), 0);
        if (!achievement.isAchieved()) {
            batch.setColor(originalColor);
        }

        // Draw icon base in the level color
        if (achievement.isAchieved()) {
            batch.setColor(achievement.getLevel().getColor());
        } else {
            // The level's color is copied before darkening so the level's own instance stays
            // unchanged. sub takes 0.2 from each RGB channel and clamps the result, so (1, 0.8,
            // 0.1) becomes (0.8, 0.6, 0).
            Color col = new Color(achievement.getLevel().getColor());
            col.sub(0.2f, 0.2f, 0.2f, 0);
            batch.setColor(col);
        }
        batch.draw(iconbase, 23 + getX(), 24 + getY(), getWidth() / 2, getHeight() / 2, iconbase.getRegionWidth(), iconbase.getRegionHeight(), getScaleX(), getScaleY(), 0);
        batch.setColor(originalColor);

        // Draw actual icon
        if (!achievement.isAchieved()) {
            batch.setColor(.75f, .75f, .75f, 1f);
        }

        batch.draw(icon, 23 + getX(), 24 + getY(), getWidth() / 2, getHeight() / 2, icon.getRegionWidth(), icon.getRegionHeight(), getScaleX(), getScaleY(), 0);
        batch.draw(icondetails, 23 + getX(), 24 + getY(), getWidth() / 2, getHeight() / 2, icondetails.getRegionWidth(), icondetails.getRegionHeight(), getScaleX(), getScaleY(), 0);
        if (!achievement.isAchieved()) {
            batch.setColor(originalColor);
        }

        // Show texts
        originalColor = new Color(font.getColor());
        font.setColor(Color.LIGHT_GRAY);
        // The small light-grey label is drawn only for unlocked achievements. The y values of the
        // label and title count down from the panel top.
        font.getData().setScale(0.35f);

        if (achievement.isAchieved()) {
            font.draw(batch, lang.get("achievements.unlocked"), getX() + 167, getY() + getHeight() - 25);
        }

        font.setColor(Color.BLACK);
        font.getData().setScale(1.0f);
        font.draw(batch, achievement.getTitle(), getX() + 167, getY() + getHeight() - 56);

        // The description is drawn at half scale near the bottom. Scale then returns to 1 and the
        // font's earlier color is put back.
        font.getData().setScale(.5f);
        font.draw(batch, achievement.getDescription(), getX() + 167, getY() + 50);
        font.getData().setScale(1.0f);
        font.setColor(originalColor);

        // Children draw after the panel so they appear over it.
        super.renderUI(batch);
    }

}
