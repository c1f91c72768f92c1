package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for restart responses. */
class RedoPanelListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new restart response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    RedoPanelListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // A value of 0 reloads the match and any other value returns to MENU.
        if ((Integer)widget.getValue() == 0)
            screen.setMode(Phase.LOAD);
        else
            screen.setMode(Phase.MENU);
        }
    }
