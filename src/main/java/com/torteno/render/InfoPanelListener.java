package com.torteno.render;

import com.torteno.panels.Theme;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/** Widget listener for mission info responses. */
class InfoPanelListener implements WidgetListener
    {
    /** Owning rendering pipeline object. */
    private final MapRenderer screen;


    /**
     * Creates a new mission info response listener.
     * 
     * @param screen Owning rendering pipeline object.
     */
    InfoPanelListener(final MapRenderer screen)
        {
        this.screen = screen;
        }


    @Override
    public void onEvent(final Widget widget)
        {
        Theme.playClickSound();
        // The mission's OK starts the map loading.
        screen.setMode(Phase.INIT);
        }
    }
