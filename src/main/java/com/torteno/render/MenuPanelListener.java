package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for menu responses. */
class MenuPanelListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new menu response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    MenuPanelListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // 0 resumes the match, 1 asks to restart it and 2 asks to quit it.
        final int value = (Integer)widget.getValue();
        if (value == 0)
            screen.setMode(Phase.NONE);
        else if (value == 1)
            screen.setMode(Phase.REDO);
        else
            screen.setMode(Phase.QUIT);
        }
    }
