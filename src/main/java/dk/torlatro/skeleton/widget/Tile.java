/*
 * A Badge whose scale fields are driven by Carousel. Both absolute scale axes return scale, and
 * the scaled sizes hold whatever the last layout stored, or -1 before any layout. Carousel's
 * layoutItems interpolates scale between minScale and maxScale.
 */
package dk.torlatro.skeleton.widget;

public class Tile extends Badge {

	public int maxScale;
	public int minScale;
	public int scale;
	public int scaledHeight;
	public int scaledWidth;

	public Tile() {
		super(0, 0, 0, 0);
		drawBackground();
	}

	public Tile(int width, int height) {
		super(0, 0, width, height);
		drawBackground();
	}
	
	private void drawBackground() {
		this.scale = 65536;
		this.minScale = 65536;
		this.maxScale = 65536;
		this.scaledWidth = -1;
		this.scaledHeight = -1;
	}

	@Override
	public final int getAbsoluteScaleX() {
		return this.scale;
	}

	@Override
	public final int getAbsoluteScaleY() {
		return this.scale;
	}

	@Override
	public final int getScaledHeight() {
		return this.scaledHeight;
	}

	@Override
	public final int getScaledWidth() {
		return this.scaledWidth;
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
