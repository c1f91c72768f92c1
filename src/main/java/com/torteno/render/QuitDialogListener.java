package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for the network warning's responses. */
class QuitDialogListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new network warning response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    QuitDialogListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // The warning's only option leaves the match.
        screen.setMode(Phase.EXIT);
        }
    }
