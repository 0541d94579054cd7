/*
 * Widget that starts invisible and stays inert until made visible. While invisible, tick returns
 * the 0xFFFFFE "nothing" code without asking the parent, and update draws nothing. Once visible,
 * both defer to the parent.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;

public final class HiddenWidget extends Widget {

	/**
	 * Covers the canvas size read at construction; a later resize does not change it.
	 */
	public HiddenWidget() {
		super(0, 0, Canvas2.width, Canvas2.height);
		visible = false;
	}

	public HiddenWidget(int x, int y, int width, int height) {
		super(x, y, width, height);
		visible = false;
	}

	@Override
	public final int tick() {
		if (!visible) {
			return 0xFFFFFE;
		}

		return super.tick();
	}

	@Override
	public final void update() {
		if (visible) {
			super.update();
			return;
		}
	}
}
