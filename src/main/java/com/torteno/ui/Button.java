package com.torteno.ui;

/**
 * Push button: one image per state from its style, with optional content drawn on top. The
 * listener hears of a click when a press and its release both land inside the bounds.
 */
public class Button extends Widget {
	private ButtonStyle style;
	private Widget content;
	private ToggleButtonState state;

	public Button(ButtonStyle style) {
		this(style, null);
	}

	public Button(ButtonStyle style, Widget content) {
		this.style = style;
		this.content = content;
		state = ToggleButtonState.NORMAL;
	}

	public ButtonStyle getStyle() {
		return style;
	}

	public void setStyle(ButtonStyle style) {
		this.style = style;
	}

	public void setContent(Widget content) {
		this.content = content;
	}

	public boolean isEnabled() {
		return state != ToggleButtonState.DISABLED;
	}

	/**
	 * Enabling an enabled button keeps its state, so a press in progress survives.
	 */
	public void setEnabled(boolean enabled) {
		if(!enabled) {
			state = ToggleButtonState.DISABLED;
		}
		else if(state == ToggleButtonState.DISABLED) {
			state = ToggleButtonState.NORMAL;
		}
	}

	@Override
	public void update() {
		if(content != null) {
			content.update();
		}
		this.setWidth(style.width);
		this.setHeight(style.height);
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		boolean handled = false;
		if(isVisible() && contains(touchX, touchY)) {
			if(state != ToggleButtonState.DISABLED) {
				if(state == ToggleButtonState.NORMAL || state == ToggleButtonState.ROLLOVER) {
					state = down ? ToggleButtonState.PRESSED : ToggleButtonState.ROLLOVER;
				}
				else if(state == ToggleButtonState.PRESSED && !down) {
					state = ToggleButtonState.NORMAL;
					listener.onEvent(this);
				}
				handled = true;
			}
		}
		else if(state != ToggleButtonState.DISABLED) {
			state = ToggleButtonState.NORMAL;
		}
		return handled;
	}

	@Override
	public void drawAt(Batch batch, float x, float y) {
		int index = state.ordinal();
		if(style.xs[index] >= 0) {
			batch.draw(getX() + x, getY() + y, style.xs[index], style.ys[index], style.width, style.height, this.getZIndex());
		}
		if(content != null) {
			content.drawAt(batch, getX() + x, getY() + y);
		}
	}
}
