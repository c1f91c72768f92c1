package com.torteno.render;

import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for zoom responses. */
class ZoomListener implements WidgetListener
	{
	/** Owning rendering pipeline object. */
	private final MapRenderer screen;


	/**
	 * Creates a new zoom response listener.
	 * 
	 * @param screen owning rendering pipeline object
	 */
	ZoomListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onEvent(final Widget widget)
		{
		// 100 hides and 200 shows the zoom controls. 101 and 102 step targetZoom by 0.5 within the
		// range 0.5 to 1.
		final int value = (Integer)widget.getValue();

		if (value == 100)
			{
			screen.minimap.setVisible(false);
			screen.minimapFrame.setVisible(false);
			}
		else if (value == 101)
			{
			// step up, capped at 1
			screen.targetZoom += 0.5f;
			// From 0.5 a single step reaches the cap, so increase is disabled at 1.
			if (screen.targetZoom > 1f)
				screen.targetZoom = 1f;
			screen.minimapFrame.setDecreaseEnabled(true);
			screen.minimapFrame.setIncreaseEnabled(screen.targetZoom < 1f);
			}
		else if (value == 102)
			{
			// step down, floored at 0.5
			screen.targetZoom -= 0.5f;
			// From 1 a single step reaches the floor, so decrease is disabled at 0.5.
			if (screen.targetZoom < 0.5f)
				screen.targetZoom = 0.5f;
			screen.minimapFrame.setDecreaseEnabled(screen.targetZoom > 0.5f);
			screen.minimapFrame.setIncreaseEnabled(true);
			}
		else if (value == 200)
			{
			screen.minimap.setVisible(true);
			screen.minimapFrame.setVisible(true);
			}
		}
	}
