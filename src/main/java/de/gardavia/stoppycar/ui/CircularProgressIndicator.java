package de.gardavia.stoppycar.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Kreisförmiger Ladeindikator (Clock)
 *
 */
public class CircularProgressIndicator {
	private Color color;
	private Texture texture, textures[];
	private final boolean COMBINED_TEXTURE = true;
	private final int innerRadius;
	private final int outerRadius;
	private final int circleX;
	private final int circleY;
	private int pixmapDimension;
	private int steps, columns;

	/**
	 * All step images are prerendered into one grid texture. innerRadius must be below
	 * outerRadius, and steps below 1 become 1.
	 */
	public CircularProgressIndicator(int outerRadius, int innerRadius, int steps, Color col) {
		if (innerRadius >= outerRadius)
			throw new IllegalArgumentException("inner radius must be lesser than outer radius");
		if (steps < 1)
			steps = 1;

		this.innerRadius = innerRadius;
		this.outerRadius = outerRadius;
		circleX = outerRadius;
		circleY = outerRadius;
		// room for the grid of step images plus a margin
		pixmapDimension = (int) Math.ceil((outerRadius * 2 + 2) * ( Math.sqrt(steps + 1) + 2.0));
		System.out.println("pixmapDimension for " + steps + " steps of size " + (outerRadius * 2) + " is: " + pixmapDimension);
		this.steps = steps;
		// For example, steps 10 gives 3 columns, so images 0 to 11 fill 4 rows. With radius 20 the
		// pixmap is ceil(42 * (sqrt(11) + 2)) = 224.
		this.columns = (int) Math.sqrt(steps);
		setColor(col);
		initializeTexture();
	}

	public CircularProgressIndicator(int outerRadius, int innerRadius) {
		this(outerRadius, innerRadius, 10, Color.BLACK);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	private int getSrcX(int index) {
		return index % columns;
	}

	private int getSrcY(int index) {
		return index / columns;
	}

	private void initializeTexture() {
		float fsteps = steps;
		Pixmap pixmap = new Pixmap(pixmapDimension, pixmapDimension, Pixmap.Format.RGBA8888);
		// Renders steps+2 images with progress i/steps. The last image exceeds 1 and stays a full
		// ring, while draw uses indexes up to steps only.
		for (int i = 0; i <= steps+1; ++i) {
			// Cells are 2r+1 wide. For example, r 20 and column 2 give center x 20 + 82 = 102.
			drawCircleOnPixmap(pixmap, circleX + outerRadius * 2 * getSrcX(i) + getSrcX(i), circleY + outerRadius * 2 * getSrcY(i) + getSrcY(i), i / fsteps);
		}

		texture = new Texture(pixmap);
		pixmap.dispose();
	}

	/**
	 * Draw an overlay circle for a ProgressIndicator
	 *
	 * @param overlay
	 * @param progress
	 */
	private void drawCircleOnPixmap(Pixmap overlay, int circleX, int circleY, float progress) {
		if (progress < 0)
			return;

		overlay.setColor(Color.WHITE);
		overlay.fillCircle(circleX, circleY, outerRadius);
		// No blending makes the transparent fills below replace pixels, which erases the hole and
		// the not-yet-reached part. The setting is not restored here.
		overlay.setBlending(Pixmap.Blending.None);

		overlay.setColor(1, 1, 1, 0);
		if (innerRadius > 0)
			overlay.fillCircle(circleX, circleY, innerRadius);

		// Progress above 1 keeps the full ring.
		if (progress > 1)
			return;

		double progressAngle = 2 * progress * Math.PI;
		// Each branch erases the unreached part with triangles. The edge point of the last
		// triangle comes from the tangent of the angle along the bounding square.
		if (progress <= 0.125) {
			//top right corner in rotation (default)
			overlay.fillTriangle(circleX, circleY, circleX + outerRadius, circleY + outerRadius, circleX + outerRadius, circleY - outerRadius); // right side
			overlay.fillTriangle(circleX - outerRadius, circleY - outerRadius, circleX - outerRadius, circleY + outerRadius, circleX + outerRadius, circleY + outerRadius); // bottom side
			overlay.fillTriangle(circleX, circleY, circleX, circleY - outerRadius, circleX - outerRadius, circleY - outerRadius); // top side
			//center at top right corner
			overlay.fillTriangle(circleX, circleY, circleX + outerRadius, circleY - outerRadius, circleX + (int) (Math.tan(progressAngle) * outerRadius), circleY - outerRadius);
		} else if (progress <= 0.375) {
			//bottom right corner in rotation
			overlay.fillTriangle(circleX - outerRadius, circleY - outerRadius, circleX - outerRadius, circleY + outerRadius, circleX + outerRadius, circleY + outerRadius); // bottom side
			overlay.fillTriangle(circleX, circleY, circleX, circleY - outerRadius, circleX - outerRadius, circleY - outerRadius); // top side
			//center at bottom right corner
			overlay.fillTriangle(circleX, circleY, circleX + outerRadius, circleY + outerRadius, circleX + outerRadius, circleY - (int) (Math.tan(Math.PI / 2 - progressAngle) * outerRadius));
		} else if (progress <= 0.625) {
			//bottom left corner in rotation
			overlay.fillTriangle(circleX, circleY, circleX - outerRadius, circleY - outerRadius, circleX - outerRadius, circleY + outerRadius); // left side
			overlay.fillTriangle(circleX, circleY, circleX, circleY - outerRadius, circleX - outerRadius, circleY - outerRadius); // top side
			//center at bottom left corner
			overlay.fillTriangle(circleX, circleY, circleX - outerRadius, circleY + outerRadius, circleX + (int) (Math.tan(Math.PI - progressAngle) * outerRadius), circleY + outerRadius);
		} else if (progress <= 0.875) {
			//top left corner in rotation
			overlay.fillTriangle(circleX, circleY, circleX, circleY - outerRadius, circleX - outerRadius, circleY - outerRadius); // top side
			//center at top left corner
			overlay.fillTriangle(circleX, circleY, circleX - outerRadius, circleY - outerRadius, circleX - outerRadius, circleY + (int) (Math.tan(4.71238898038469 - progressAngle) * outerRadius));
		} else {
			//top center in rotation
			overlay.fillTriangle(circleX, circleY, circleX, circleY - outerRadius, circleX + (int) (Math.tan(progressAngle) * outerRadius), circleY - outerRadius);
		}
	}

	/**
	 * Draws the ProgressIndicator from predefined textures. The Size is the size of the big spriteBatch texture!
	 *
	 * @param spriteBatch
	 * @param progress
	 * @param x
	 * @param y
	 */
	public void draw(SpriteBatch spriteBatch, float progress, final float x, final float y) {
		// Progress at or below 0 draws nothing, and above 1 is clamped. For example, steps 10 and
		// progress 0.47 select image 4 at column 1, row 1.
		if (progress <= 0)
			return;
		if (progress > 1) {
			progress = 1;
		}

		Color originalColor = new Color(spriteBatch.getColor());
		spriteBatch.setColor(getColor());
		int posX = getSrcX((int) (steps * progress)), posY = getSrcY((int) (steps * progress));
		// The source offset uses the cell pitch 2r+1, and subtracting the center makes (x, y) the
		// circle's center.
		spriteBatch.draw(texture, x - circleX, y - circleY, posX * (outerRadius * 2 + 1), posY * (outerRadius * 2 + 1), outerRadius * 2 + 1, outerRadius * 2 + 1);
		spriteBatch.setColor(originalColor);
	}


}
