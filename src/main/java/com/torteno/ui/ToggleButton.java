/*
 * A button that flips a pressed flag on each full press and release inside it. It draws one of
 * eight skin images, chosen by its touch state and that flag. processTouch moves the state between
 * NORMAL, ROLLOVER and PRESSED and notifies the listener on release; no code here sets DISABLED or
 * leaves it. update takes the size from the skin.
 */
package com.torteno.ui;

public class ToggleButton extends Widget {
	private ButtonSkin skin;
	private Widget content;
	private ToggleButtonState state;
	private boolean pressed;

	public ToggleButton(ButtonSkin skin) {
		this(skin, null);
	}

	public ToggleButton(ButtonSkin skin, Widget content) {
		this.skin = skin;
		this.content = content;
		state = ToggleButtonState.NORMAL;
		pressed = false;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	@Override
	public void update() {
		if(content != null) {
			content.update();
		}
		if(skin != null) {
			this.setWidth(skin.width);
			this.setHeight(skin.height);
		}
		else {
			this.setWidth(0.0f);
			this.setHeight(0.0f);
		}
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		boolean handled = false;
		// A touch outside, or any touch on a hidden button, drops a button that is not disabled
		// back to NORMAL. Sliding off while held therefore cancels the toggle.
		if(isVisible() && contains(touchX, touchY)) {
			if(state != ToggleButtonState.DISABLED) {
				if(state == ToggleButtonState.NORMAL || state == ToggleButtonState.ROLLOVER) {
					if(down) {
						state = ToggleButtonState.PRESSED;
					}
					else {
						state = ToggleButtonState.ROLLOVER;
					}
				}
				else if(state == ToggleButtonState.PRESSED && !down) {
					state = ToggleButtonState.NORMAL;
					// The flip happens only on a release that follows a press, with both inside
					// the button.
					pressed = (!pressed);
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
		if(skin != null) {
			int index = state.ordinal();
			// the second half of the skin holds the images for the toggled look
			if(state == ToggleButtonState.PRESSED) {
				// While held, the image shows the opposite of the current toggle: PRESSED (2) uses
				// 6 when not toggled and 2 when toggled. Other states add 4 only when toggled, so
				// a toggled ROLLOVER uses 5.
				index = pressed ? index : index + 4;
			}
			else {
				index = pressed ? index + 4 : index;
			}
			batch.draw(getX() + x, getY() + y, skin.stateSrcX[index], skin.stateSrcY[index], skin.width, skin.height, this.getZIndex());
			if(content != null) {
				content.drawAt(batch, getX() + x, getY() + y);
			}
		}
	}
}
