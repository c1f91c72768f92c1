package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for statistics responses. */
class DonePanelListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new statistics response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    DonePanelListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // A value of 0 leaves the match and any other value plays it again.
        if ((Integer)widget.getValue() == 0)
            screen.setMode(Phase.EXIT);
        else
            screen.setMode(Phase.LOAD);
        }
    }
