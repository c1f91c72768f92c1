package com.torteno.render;

import com.torteno.combat.unit.Unit;
import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for move group responses. */
class MoveGroupListener implements WidgetListener
	{
	/** Owning rendering pipeline object. */
	private final MapRenderer screen;


	/**
	 * Creates a new move group response listener.
	 * 
	 * @param screen owning rendering pipeline object
	 */
	MoveGroupListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onEvent(final Widget widget)
		{
		final int value = (Integer)widget.getValue();

		if (value == -10000)
			{
			screen.tutorialBubble.complete("ClosePanel");
			screen.selectedUnits.clear();
			screen.hudPanel.refresh();
			screen.setMode(Phase.NONE);
			Theme.playClickSound();
			}
		else if (value == 10000)
			{
			// replace the selection by the children of the selected units
			screen.pendingUnits.addAll(screen.selectedUnits);
			screen.selectedUnits.clear();
			screen.hudPanel.refresh();

			// pendingUnits keeps a copy of the old selection because the selection is cleared
			// before it is refilled. It is emptied afterwards so nothing carries into later
			// events. Children shared by several units are added once per parent.
			for (int n = 0; n < screen.pendingUnits.size(); n++)
				screen.selectedUnits.addAll(screen.pendingUnits.get(n).getChildren());
			screen.pendingUnits.clear();
			screen.setMode(Phase.MOVE);
			Theme.playClickSound();
			}
		else if (value == 10001)
			{
			// Focuses every selected unit before the selection is dropped.
			screen.game.focusUnits(screen.selectedUnits);
			screen.hudPanel.refresh();
			screen.selectedUnits.clear();
			screen.setMode(Phase.NONE);
			screen.okSounds[screen.random.nextInt(screen.okSounds.length)].play();
			}
		else if (value == 11000)
			screen.disbandSelected();
		else if (value == 0)
			{
			screen.setMode(Phase.MOVE);
			Theme.playClickSound();
			}
		else if (value == 1)
			screen.holdPosition();
		else if (value == 2)
			screen.cancelOrders();
		else
			screen.stopSelected();
		}
	}
