package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for exit menu responses. */
class ExitMenuListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new exit menu response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    ExitMenuListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // A value of 0 switches to the EXIT phase and any other value returns to MENU. The widget
        // value must be an Integer or the cast throws.
        if ((Integer)widget.getValue() == 0)
            screen.setMode(Phase.EXIT);
        else
            screen.setMode(Phase.MENU);
        }
    }
