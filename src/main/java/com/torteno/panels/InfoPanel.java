/*
 * Builds a fixed status group from a background image, two grey labels and one button. Numbers
 * arrive later through two setters, each of which passes its value through Formatter.
 */
package com.torteno.panels;

import com.torteno.game.util.Formatter;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

public final class InfoPanel extends Group {
    private Label leftLabel;
    private Label rightLabel;

    public InfoPanel(boolean hasTimeLimit, boolean isCaptureFlag) {
        // Either flag picks the taller background, 109 pixels high instead of 51, at the same
        // width of 207.
        if (hasTimeLimit || isCaptureFlag) {
            add(new Image(new Region(0, 0, 207, 109)));
        } else {
            add(new Image(new Region(0, 0, 207, 51)));
        }

        leftLabel = new Label(Theme.getFontDungeon34());
        leftLabel.setColor(0xFFA0A0A0);
        leftLabel.setX(0);
        leftLabel.setY(-2);
        leftLabel.setMaxWidth(185);
        // The left label is right-aligned within its 185-pixel width, while the smaller right
        // label is left-aligned at 46,56.
        leftLabel.setAlignment(Alignment.RIGHT);
        add(leftLabel);

        rightLabel = new Label(Theme.getFontDungeon25());
        rightLabel.setColor(0xFFA0A0A0);
        rightLabel.setX(46);
        rightLabel.setY(56);
        rightLabel.setMaxWidth(88);
        rightLabel.setAlignment(Alignment.LEFT);
        add(rightLabel);
        
        // The style gets four x offsets 50 apart, each paired with y 110, and a 49 by 49 size.
        Button button = new Button(new ButtonStyle(new int[] { 0, 50, 100, 150 }, new int[] { 110, 110, 110, 110 }, 49, 49));
        button.setValue(0);
        button.setX(-2);
        button.setY(-3);
        add(button);

        update();
    }

    public void setLeftValue(long value) {
        leftLabel.setText(Formatter.format(value));
    }

    /**
     * A float argument, so Formatter.format is resolved for a float here rather than for the long
     * in setLeftValue.
     */
    public void setRightValue(float value) {
        rightLabel.setText(Formatter.format(value));
    }
}
