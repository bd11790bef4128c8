package net.seldelia.kengine.evo;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.List;

import net.seldelia.kengine.evo.resources.ResourceManager;

/** A copy of a font that records each text drawn with it. */
public class RecordingFont extends BitmapFont {

	private final List<String> drawn;

	private RecordingFont(BitmapFont font, List<String> drawn) {
		super(font.getData(), font.getRegions(), font.usesIntegerPositions());
		this.drawn = drawn;
	}

	/** Swaps the font under the key in the resource manager for a recording copy. */
	public static void record(ResourceManager rm, String fontKey, List<String> drawn) {
		BitmapFont font = rm.get(fontKey, BitmapFont.class);
		rm.remove(fontKey);
		rm.add(fontKey, new RecordingFont(font, drawn));
	}

	@Override
	public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
		drawn.add(str.toString());
		return super.draw(batch, str, x, y);
	}

	@Override
	public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, float width, int align, boolean wrap) {
		drawn.add(str.toString());
		return super.draw(batch, str, x, y, width, align, wrap);
	}
}
