/*
 * Draws a toggle: a background strip stretched to the panel width, with one of two switch images
 * centred on it according to the on flag. setOn swaps the switch image's region and re-centres it,
 * which is why relayout calls it again after changing the width.
 */
package com.torteno.panels;

import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Region;

public final class SwitchPanel extends Group {
    private Image backgroundImage;
    private Image switchImage;
    private boolean on;

    public SwitchPanel() {
        backgroundImage = new Image(new Region(565, 967, 1, 68));
        add(backgroundImage);

        // Starts with an empty region; setOn in the constructor fills it in.
        switchImage = new Image(new Region());
        add(switchImage);

        setOn(true);
    }

    public void relayout(int width, int height) {
        update();
        backgroundImage.setWidth(width);
        setWidth(width);
        // Re-applying the current state re-centres the switch image against the new width.
        setOn(isOn());
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean value) {
        on = value;
        if (value) {
            switchImage.getRegion().x = 0;
            switchImage.getRegion().y = 967;
            switchImage.getRegion().width = 287;
            switchImage.getRegion().height = 68;
        } else {
            switchImage.getRegion().x = 288;
            switchImage.getRegion().y = 967;
            switchImage.getRegion().width = 275;
            switchImage.getRegion().height = 68;
        }
        // Example: with width 401 and on, x = (401 - 287) / 2 = 57. Off uses its 275-pixel width.
        switchImage.setX((getWidth() - switchImage.getRegion().width) / 2);
        // The vertical centre is shifted one pixel down.
        switchImage.setY((getHeight() - switchImage.getRegion().height) / 2 + 1);
        switchImage.update();
    }
}
