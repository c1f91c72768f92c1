/*
 * Maps the Integer value of a group panel widget onto actions for the first selected unit and its
 * children, using the renderer's shared selectedUnits list, HUD panel and phase. Sentinels close
 * the panel, select the group for moving or focus it. Small codes issue orders, and other negative
 * values pick one child.
 */
package com.torteno.render;

import com.torteno.combat.unit.Unit;
import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for group selection responses. */
class GroupSelectionListener implements WidgetListener
	{
	/** Owning rendering pipeline object. */
	private final MapRenderer screen;


	/**
	 * Creates a new group selection response listener.
	 * 
	 * @param screen owning rendering pipeline object
	 */
	GroupSelectionListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onEvent(final Widget widget)
		{
		// Requires a non-empty selection, because get(0) is reached before any value is checked,
		// even when the panel is only being closed.
		final Unit unit = screen.selectedUnits.get(0);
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
			// move entire group
			screen.selectedUnits.clear();
			screen.hudPanel.refresh();

			for (int n = 0; n < unit.getChildren().size(); n++)
				{
				final Unit child = unit.getChildren().get(n);

				// Children standing on off-map hexes stay out of the move selection.
				if (!child.getHex().isOffMap())
					screen.selectedUnits.add(child);
				}

			screen.setMode(Phase.MOVE);
			Theme.playClickSound();
			}
		else if (value == 10001)
			{
			screen.game.focusGroup(unit);
			screen.hudPanel.refresh();
			screen.selectedUnits.clear();
			screen.setMode(Phase.NONE);
			// The sound index is drawn from random.nextInt over the array length, so any okSounds
			// entry can play.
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
			screen.patrolSelected();
		else if (value == 2)
			screen.cancelOrders();
		else if (value == 3)
			{
			screen.game.focusUnit(unit);
			screen.hudPanel.refresh();
			screen.selectedUnits.clear();
			screen.setMode(Phase.NONE);
			screen.okSounds[screen.random.nextInt(screen.okSounds.length)].play();
			}
		else if (value == 4)
			screen.stopSelected();
		else
			{
			// shift to this unit (value: -1 = unit 0, -2 = unit 1, -3 = unit 2, etc)
			if ((-value - 1) < unit.getChildren().size())
				{
				// Child index is -value - 1, so a value of -3 selects child 2, and only when at
				// least three children exist.
				screen.tutorialBubble.complete("SelectGroundInMobileHost");

				screen.selectedUnits.clear();
				screen.selectedUnits.add(unit.getChildren().get(-value - 1));
				screen.hudPanel.refresh();
				screen.setMode(Phase.VIEW);
				Theme.playClickSound();
				}
			}
		}
	}
