package com.torteno.render;

import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for deploy responses. */
class DeployListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;

    /** The buttons a structure's panel shares with a carrier's: close, move, auto, split, cargo. */
    private final WidgetListener hostButtons;


    /**
     * Creates a new deploy response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    DeployListener(final MapRenderer screen)
        {
        this.screen = screen;
        this.hostButtons = new GroupSelectionListener(screen);
        }


    @Override
    public void onEvent(final Widget widget)
        {
        // The structure is element 0, read before any branch, so the selection must be non-empty.
        final Unit unit = screen.selectedUnits.get(0);
        final int value = (Integer)widget.getValue();

        if (value == 10002)
            {
            // The next tap on the map sets or clears the rally point.
            screen.setMode(Phase.MOVE);
            Theme.playClickSound();
            }
        else if (value >= 1 && value <= 6)
            {
            // 1 to 6 build the structure's buildable types in list order. The construction sound
            // plays at most once a second.
            final Hex type = (Hex)unit.getHex().getAdjacent().get(value - 1);
            if (screen.game.canBuild(unit, type))
                {
                screen.game.build(unit, type);
                if (screen.constructingSoundTime < screen.elapsedNanos - 1000000000L)
                    {
                    screen.constructingSound.play();
                    screen.constructingSoundTime = screen.elapsedNanos;
                    }
                }
            }
        else
            hostButtons.onEvent(widget);
        }
    }
