/*
 * Clips one content widget to this scroller's bounds and scrolls it vertically by moving the
 * content's Y between 0 and height - content height. processTouch sends touches either to the
 * scroll bar strip on the right or to the content, and turns drags into scrollTo calls. On release
 * it starts a fling, with a speed taken from a 16-slot ring of recent touch times and positions.
 * The fling then slows and moves the content once per processTouch call. drawAt draws the clipped
 * content, then a thumb from ScrollerSkin sized by getThumbHeight.
 */
package com.torteno.ui;

public class Scroller extends Widget {
	/**
	 * nanoTime of the previous processTouch call, used for the fling step.
	 */
	private long lastTime;
	private float dragStartY;
	private float dragStartScroll;
	private float velocity;
	/**
	 * How the current drag maps to scrolling: -1 for a thumb drag, 1 for a content drag. The local
	 * of the same name in processTouch hides it.
	 */
	private int direction;
	private ScrollerSkin skin;
	private Widget content;
	private Rectangle clipRect;
	private ScrollState state;
	private boolean flinging;
	/**
	 * Slot of the newest sample in timeHistory and positionHistory. It moves forward before each
	 * write and wraps after 16.
	 */
	private int historyIndex;
	private long[] timeHistory;
	private float[] positionHistory;
	
	public Scroller(ScrollerSkin skin) {
		this(skin, null);
	}

	public Scroller(ScrollerSkin skin, Widget content) {
		this.skin = skin;
		this.content = content;
		clipRect = new Rectangle();
		state = ScrollState.NORMAL;
		flinging = false;
		historyIndex = 0;
		timeHistory = new long[16];
		positionHistory = new float[timeHistory.length];
	}

	public Widget getContent() {
		return content;
	}

	public void setContent(Widget content) {
		this.content = content;
	}

	public int getScrollBarWidth() {
		return skin.middleWidth;
	}

	/**
	 * Returns 0 when there is no content or its height is not positive.
	 */
	public int getThumbHeight() {
		int thumbHeight = 0;
		if(content != null && content.getHeight() > 0) {
			// Thumb is viewport height scaled by the visible fraction. For viewport 200 and
			// content 800 that is 200*200/800 = 50, raised to at least topHeight + bottomHeight so
			// both caps fit.
			thumbHeight = (int)(getHeight() * getHeight() / content.getHeight());
			if(thumbHeight < skin.topHeight + skin.bottomHeight) {
				thumbHeight = skin.topHeight + skin.bottomHeight;
			}
		}
		return thumbHeight;
	}

	@Override
	public void update() {
		if(content != null) {
			content.update();
		}
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		long now = System.nanoTime();
		// Seconds since the previous call, used only by the fling step below.
		float dt = (now - lastTime) / 1000000000.0f;
		boolean handled = false;
		// -1: touch on the scroll bar, 1: drag on content not consumed by it, 0: no scrolling
		int direction = 0;
		if(isVisible() && content != null) {
			handled = true;
			// Only content taller than the viewport scrolls; shorter content just receives the
			// touch.
			if(content.getHeight() > getHeight()) {
				// A local X within the last getScrollBarWidth pixels hits the scroll bar.
				if(touchX - getX() >= getWidth() - getScrollBarWidth()) {
					direction = -1;
				}
				else {
					// Content gets coordinates relative to this scroller's origin. If it consumes
					// the touch, no scrolling happens.
					direction = content.processTouch(listener, touchX - getX(), touchY - getY(), down) ? 0 : 1;
				}
			}
			else {
				content.processTouch(listener, touchX - getX(), touchY - getY(), down);
			}
			if(direction != 0) {
				if(state == ScrollState.NORMAL || state == ScrollState.ROLLOVER) {
					// A press starts a drag, cancels any fling, and records where the finger and
					// the content started.
					if(down && contains(touchX, touchY)) {
						this.direction = direction;
						flinging = false;
						dragStartY = touchY;
						dragStartScroll = content.getY();
						state = ScrollState.PRESSED;
					}
					else {
						state = ScrollState.ROLLOVER;
					}
				}
				else if(state == ScrollState.PRESSED) {
					if(!down) {
						flinging = true;
						// estimate the fling velocity from the sample closest to 160 ms ago
						long then = now - 160000000;
						long closestGap = Long.MAX_VALUE;
						int index = historyIndex;
						// Walks all 16 slots back from the newest and keeps the one whose time is
						// nearest to then.
						for(int i = 0; i < timeHistory.length; i++) {
							long gap = Math.abs(then - timeHistory[(timeHistory.length + historyIndex - i) % timeHistory.length]);
							if(gap < closestGap) {
								index = (timeHistory.length + historyIndex - i) % timeHistory.length;
								closestGap = gap;
							}
						}
						float elapsed = (now - timeHistory[index]) / 1000000000.0f;
						float dy = touchY - positionHistory[index];
						// A thumb drag is scaled from bar pixels to content pixels and reversed.
						// With viewport 200, content 800 and thumb 50, each bar pixel moves the
						// content (800 - 200) / (200 - 50) = 4 pixels the other way. A content
						// drag moves one to one. Dividing by elapsed gives pixels per second.
						velocity = ((this.direction == -1) ? -1 * dy * (content.getHeight() - getHeight()) / (getHeight() - getThumbHeight()) : dy) / elapsed;
						state = ScrollState.NORMAL;
					}
					else {
						float dy = touchY - dragStartY;
						// The offset is measured from the drag start, so each move sets an
						// absolute scroll instead of adding a step.
						scrollTo(dragStartScroll + ((this.direction == -1) ? -1 * dy * (content.getHeight() - getHeight()) / (getHeight() - getThumbHeight()) : dy));
					}
				}
			}
		}
		else {
			// A hidden scroller, or one without content, goes back to the NORMAL look.
			state = ScrollState.NORMAL;
		}
		if(flinging) {
			float v = Math.abs(velocity);
			// Each call takes 2.64 pixels per second off the speed and keeps its sign. At or below
			// that speed the fling stops. For example, a velocity of -100 becomes -97.36.
			if(v > 2.64f) {
				velocity -= 2.64f * velocity / v;
				// scrollTo ends the fling when it reaches either limit.
				scrollTo(velocity * dt + content.getY());
			}
			else {
				flinging = false;
			}
		}
		lastTime = now;
		// The sample is stored after the handling above, so the release lookup sees only earlier
		// calls.
		historyIndex = (historyIndex + 1) % timeHistory.length;
		timeHistory[historyIndex] = now;
		positionHistory[historyIndex] = touchY;
		return handled;
	}

	/**
	 * Clamps to the range from height - content height up to 0: 0 shows the top and the negative
	 * limit shows the bottom. Any clamping stops a fling. When the content is no taller than the
	 * viewport, 0 is the only result.
	 */
	private void scrollTo(float y) {
		float limit = y;
		if(limit > 0.0f) {
			flinging = false;
			limit = 0.0f;
		}
		else {
			limit = getHeight() - content.getHeight();
			if(limit >= 0.0f) {
				flinging = false;
				limit = 0.0f;
			}
			else if(y < limit) {
				flinging = false;
			}
			else {
				limit = y;
			}
		}
		content.setY(limit);
	}

	@Override
	public void drawAt(Batch batch, float x, float y) {
		if(content != null) {
			// Clip edges are inclusive pixels, hence the - 1: a 100-wide scroller at 10 clips from
			// 10 to 109.
			clipRect.setLeft(Math.round(getX() + x));
			clipRect.setRight(Math.round(getX() + x + getWidth() - 1.0f));
			clipRect.setTop(Math.round(getY() + y));
			clipRect.setBottom(Math.round(getY() + y + getHeight() - 1.0f));
			batch.clip(clipRect);
			content.drawAt(batch, getX() + x, getY() + y);
			// Clipping is cleared so that later draws in the batch are not clipped.
			batch.clip(null);
			if(skin != null) {
				if(content.getHeight() > getHeight()) {
					int thumbHeight = getThumbHeight();
					int halfThumbHeight = thumbHeight / 2;
					int index = state.ordinal();
					// The thumb offset follows the scroll fraction. Content Y -300 with viewport
					// 200, content 800 and thumb 50 gives 150 * -300 / -600 = 75.
					int thumbOffset = (int)((getHeight() - thumbHeight) * content.getY() / (getHeight() - content.getHeight()));
					int thumbX = (int)(getX() + x + getWidth() - getScrollBarWidth());
					// thumbY is the thumb's vertical centre; the caps and the middle are placed
					// around it by halfThumbHeight.
					int thumbY = (int)(thumbOffset + (getY() + y) + halfThumbHeight);
					// The stretched middle is drawn only when the thumb is taller than both caps
					// together.
					if(thumbHeight > skin.topHeight + skin.bottomHeight) {
						batch.draw(thumbX, thumbY - halfThumbHeight + skin.topHeight, skin.middleWidth, thumbHeight - skin.topHeight - skin.bottomHeight, skin.middleSrcX[index], skin.middleSrcY[index], skin.middleWidth, skin.middleHeight, getZIndex());
					}
					batch.draw(thumbX, thumbY - halfThumbHeight, skin.topSrcX[index], skin.topSrcY[index], skin.topWidth, skin.topHeight, this.getZIndex());
					batch.draw(thumbX, thumbY + halfThumbHeight - skin.bottomHeight, skin.bottomSrcX[index], skin.bottomSrcY[index], skin.bottomWidth, skin.bottomHeight, getZIndex());
				}
			}
		}
	}
}
