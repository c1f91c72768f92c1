package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for menu reset responses. */
class MenuResetListener implements WidgetListener
	{
	/** Owning rendering pipeline object. */
	private final MapRenderer screen;


	/**
	 * Creates a new menu reset response listener.
	 * 
	 * @param screen owning rendering pipeline object
	 */
	MenuResetListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onEvent(final Widget widget)
		{
		Theme.playClickSound();
		// Drops the selection and refreshes the HUD before entering MENU, so the panel no longer
		// shows the old units.
		screen.selectedUnits.clear();
		screen.hudPanel.refresh();
		screen.setMode(Phase.MENU);
		}
	}
