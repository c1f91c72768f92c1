package com.torteno.game.panels;

import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.MultiTexture;
import com.torteno.ui.Region;
import com.torteno.ui.WidgetListener;

/**
 * The minimap's frame, 255 wide at the top right of the screen, with its buttons: zoom in (101),
 * zoom out (102) and hide (100). The minimap itself fills the frame's diamond, 220 x 110 at
 * (22, 10). While the frame is hidden, a tap where the hide button was shows it again (200).
 */
public class HealthBar extends Group {
    private final Button zoomOut;
    private final Button zoomIn;
    private final Button hide;
    private final Button show;

    /**
     * textures is the HUD page the frame is drawn from.
     */
    public HealthBar(MultiTexture textures) {
        add(new Image(new Region(0, 1400, 255, 150)));
        zoomOut = button(1551, 102, 22);
        zoomIn = button(1576, 101, 66);
        hide = button(1601, 100, 211);
        add(zoomOut);
        add(zoomIn);
        add(hide);
        show = button(1626, 200, 211);
        update();
        show.update();
    }

    private Button button(int y, int value, int x) {
        Button button = new Button(new ButtonStyle(new int[] { 0, 41, 82, 123 }, new int[] { y, y, y, y }, 40, 24));
        button.setValue(value);
        button.setX(x);
        button.setY(124);
        return button;
    }

    public void setDecreaseEnabled(boolean enabled) {
        zoomOut.setEnabled(enabled);
    }

    public void setIncreaseEnabled(boolean enabled) {
        zoomIn.setEnabled(enabled);
    }

    @Override
    public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
        if (isVisible()) {
            return super.processTouch(listener, touchX, touchY, down);
        }
        return show.processTouch(listener, touchX - getX(), touchY - getY(), down);
    }
}
