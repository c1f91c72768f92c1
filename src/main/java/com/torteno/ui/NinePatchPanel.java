/*
 * A panel that ignores touches and draws a nine-patch skin stretched to its own size. The corner
 * cells keep their source size, the edge cells stretch along one axis and the centre cell along
 * both. It does no work per frame.
 */
package com.torteno.ui;

public class NinePatchPanel extends Widget {
	private NinePatchSkin skin;

	public NinePatchPanel(NinePatchSkin skin) {
		this.skin = skin;
	}

	@Override
	public void update() {
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		return false;
	}

	@Override
	public void drawAt(Batch batch, float x, float y) {
		if(skin != null) {
			// Cell sizes come from the four X cuts and four Y cuts: for x0..x3 = 0, 8, 24, 32 the
			// left, centre and right source widths are 8, 16 and 8.
			int lw = skin.x1 - skin.x0;
			int cw = skin.x2 - skin.x1;
			int rw = skin.x3 - skin.x2;
			int th = skin.y1 - skin.y0;
			int ch = skin.y2 - skin.y1;
			int bh = skin.y3 - skin.y2;
			float left = x + this.getX();
			float center = left + lw;
			// right and bottom are pinned to the panel's far edges, so the middle cells stretch to
			// width - lw - rw and height - th - bh. If the panel is smaller than both edges
			// together, those spans are negative.
			float right = left + this.getWidth() - rw;
			float top = y + this.getY();
			float middle = top + th;
			float bottom = top + this.getHeight() - bh;
			batch.draw(left, top, lw, th, skin.x0, skin.y0, lw, th, this.getZIndex());
			batch.draw(center, top, right - center, th, skin.x1, skin.y0, cw, th, this.getZIndex());
			batch.draw(right, top, rw, th, skin.x2, skin.y0, rw, th, this.getZIndex());
			batch.draw(left, middle, lw, bottom - middle, skin.x0, skin.y1, lw, ch, this.getZIndex());
			batch.draw(center, middle, right - center, bottom - middle, skin.x1, skin.y1, cw, ch, this.getZIndex());
			batch.draw(right, middle, rw, bottom - middle, skin.x2, skin.y1, rw, ch, this.getZIndex());
			batch.draw(left, bottom, lw, bh, skin.x0, skin.y2, lw, bh, this.getZIndex());
			batch.draw(center, bottom, right - center, bh, skin.x1, skin.y2, cw, bh, this.getZIndex());
			batch.draw(right, bottom, rw, bh, skin.x2, skin.y2, rw, bh, this.getZIndex());
		}
	}
}
