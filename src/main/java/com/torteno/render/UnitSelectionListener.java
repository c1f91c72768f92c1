package com.torteno.render;

import com.torteno.combat.unit.Unit;
import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for unit selection responses. */
class UnitSelectionListener implements WidgetListener
	{
	/** Owning rendering pipeline object. */
	private final MapRenderer screen;


	/**
	 * Creates a new unit selection response listener.
	 * 
	 * @param screen owning rendering pipeline object
	 */
	UnitSelectionListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onEvent(final Widget widget)
		{
		// Element 0 is read before the value is checked, so the selection must be non-empty even
		// for the close action.
		final Unit unit = screen.selectedUnits.get(0);
		final int value = (Integer)widget.getValue();

		// Records the close command, drops the selection and returns to NONE.
		if (value == -10000)
			{
			screen.tutorialBubble.complete("ClosePanel");
			screen.selectedUnits.clear();
			screen.hudPanel.refresh();
			screen.setMode(Phase.NONE);
			Theme.playClickSound();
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
			screen.selectedUnits.clear();
			screen.hudPanel.refresh();
			screen.setMode(Phase.NONE);
			// Plays a randomly chosen button sound, with the index drawn from
			// random.nextInt.
			screen.okSounds[screen.random.nextInt(screen.okSounds.length)].play();
			}
		else
			screen.stopSelected();
		}
	}
