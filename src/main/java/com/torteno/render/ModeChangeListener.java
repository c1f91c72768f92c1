package com.torteno.render;

import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for mode change responses. */
class ModeChangeListener implements WidgetListener
	{
	/** Owning rendering pipeline object. */
	private final MapRenderer screen;


	/**
	 * Creates a new mode change response listener.
	 * 
	 * @param screen owning rendering pipeline object
	 */
	ModeChangeListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onEvent(final Widget widget)
		{
		final int value = (Integer)widget.getValue();
		// Forwards the widget's Integer value unchanged. No range check is made here, so
		// selectGroup receives any value the widget carries.
		screen.selectGroup(value);
		}
	}
