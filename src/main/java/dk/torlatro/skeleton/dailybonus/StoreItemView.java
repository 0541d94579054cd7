/*
 * A tile that draws one Guest entry. Each update picks a frame image from the guest's waiting and
 * building state and the highlight flag, then draws the guest's icon scaled over that frame. When
 * the guest is not building and the in-game state is not 21, it also draws image 300 near the
 * tile's bottom-right corner, and then runs the base Tile update. showProgress can attach a
 * ParticleSystem child covering the whole tile, and dispose drops the guest and particle
 * references before the base disposal.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.gameplay.ParticleSystem;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Tile;

public final class StoreItemView extends Tile {

	/**
	 * Each offset takes a fraction of a Dimens size using integer division, e.g. a tileWidth of
	 * 320 gives iconOffsetX = 320*10/160 = 20.
	 */
	private static final int labelOffsetX = (((Dimens.tileSpacing * 10) / 160));
	private static final int labelOffsetY = ((Dimens.tileHeightAlt * 18) / 128);
	private static final int iconOffsetX  = ((Dimens.tileWidth * 10) / 160);
	private static final int iconOffsetY  = ((Dimens.tileHeight * 6) / 128);

	private static final int buttonX = ((Dimens.tileWidth * 138) / 160);
	private static final int buttonY = ((Dimens.tileHeight * 109) / 128);

	public ParticleSystem progressBar;
	public int itemId;
	public Guest item;
	private boolean highlighted = false;
	
	public StoreItemView(int i, Guest guest, int w, int h) {
		super(w, h);
		itemId = i;
		item = guest;
		highlighted = false;
	}

	@Override
	public final void dispose() {
		progressBar = null;
		item = null;
		super.dispose();
	}

	public final void showProgress(float f, float f1, int i) {
		progressBar = new ParticleSystem(0, 0, getWidth(), getHeight());
		progressBar.setParticleCount(i);
		// The emitter position comes from the caller, and the particle count is set before the
		// system is added as a child.
		progressBar.setEmitter(f, f1, 4);
		addChild(progressBar);
	}

	public final void setHighlighted(boolean flag) {
		highlighted = flag;
	}

	@Override
	public final void update() {
		int absX = getAbsoluteX();
		int absY = getAbsoluteY();
		int i = item.iconId;
		int iconX = absX - iconOffsetX;
		int iconY = absY - iconOffsetY;
		
		int frameId;
		// Waiting is tested before building, so a guest reporting both gets the waiting frame;
		// each branch has one frame for highlighted and one for normal.
		if(item.isWaiting()) { 
			frameId = highlighted ? 305 : 306;
		}
		else if (!item.isBuilding()) {
			frameId = highlighted ? 307 : 308;
		}
		else {
			frameId = highlighted ? 303 : 304;
		}
		
		Draw.drawImage(frameId, iconX, iconY);
		MenuRenderer.drawScaled(i, iconX + labelOffsetX, (iconY + Dimens.tileHeight) - labelOffsetY, 0x10000, 0.0f, 1.0f);
		
		if(item != null)
		{
			if(!item.isBuilding())
			{
				if (StateInGame.getCurrentState() != 21)
				{
					Draw.drawImage(
							300, 
							absX + getScaledWidth() - (Dimens.buttonWidth >> 1) - (MenuRenderer.PADDING >> 1),
							absY + getScaledHeight() - (Dimens.buttonHeight >> 1) - (MenuRenderer.PADDING >> 1));
				}
			}
		}
		
		super.update();
	}

	public final Guest getItem() {
		return item;
	}
}
