package com.torteno.render;

import com.torteno.game.session.modes.NetworkGame;
import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for player slot responses. */
class LanWarningListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new player slot response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    LanWarningListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // The value is the slot picked. The host answers with the world, and WAIT shows the mission
        // once the slot is this device's.
        ((NetworkGame)screen.controller).getConnection().sendPlayerIndex((Integer)widget.getValue());
        screen.setMode(Phase.WAIT);
        }
    }
