/*
 * Builds a dialog with a shadowed title, a scrolling description over a nine-patch panel, and a
 * centred row of buttons, one per option string. Every constructor ends in the four-argument one,
 * which creates the fixed widgets and then calls setTitle, setDescription and setOptions. Those
 * setters can therefore also refill a dialog that is already shown. optionButtons records what
 * setOptions added, so the next call can remove exactly those widgets before building a new row.
 * Each button's value is its option's index.
 */
package com.torteno.panels;

import com.torteno.ui.Button;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Alignment;
import com.torteno.ui.NinePatchPanel;
import com.torteno.ui.NinePatchSkin;
import com.torteno.ui.Region;
import com.torteno.ui.Scroller;
import com.torteno.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class OptionDialog extends Group {
    private Label titleLabel;
    private Label titleShadowLabel;
    private Scroller frame;
    private Label descriptionLabel;
    /**
     * Raw list of widgets: for each option, its backing Image followed by its Button, and nothing
     * else.
     */
    private List optionButtons;

    public OptionDialog() {
        // Chains down with a null title, message and options, so no option buttons are made.
        this(null);
    }

    public OptionDialog(String title) {
        this(title, null, null, false);
    }

    public OptionDialog(String title, boolean extraHeight) {
        this(title, null, null, extraHeight);
    }

    public OptionDialog(String title, String message, String[] options) {
        this(title, message, options, false);
    }

    public OptionDialog(String title, String message, String[] options, boolean extraHeight) {
        Region background = new Region(1019, 0, 503, 332);
        add(new Image(background));

        // extraHeight picks a larger panel, 428 by 216 at 39,43, instead of 412 by 199 at 46,49.
        // Only the last four skin numbers differ. The frame below keeps one size either way.
        if (extraHeight) {
            NinePatchPanel p = new NinePatchPanel(new NinePatchSkin(1456, 1461, 1466, 1472, 70, 75, 80, 86));
            p.setX(39);
            p.setY(43);
            p.setWidth(428);
            p.setHeight(216);
            add(p);
        } else {
            NinePatchPanel p = new NinePatchPanel(new NinePatchSkin(1456, 1461, 1466, 1472, 52, 57, 62, 68));
            p.setX(46);
            p.setY(49);
            p.setWidth(412);
            p.setHeight(199);
            add(p);
        }

        titleLabel = new Label(Theme.getFontXirod());
        titleLabel.setX(47);
        titleLabel.setY(18);
        titleLabel.setColor(0xFF000000);
        add(titleLabel);

        titleShadowLabel = new Label(Theme.getFontXirod());
        titleShadowLabel.setX(45);
        titleShadowLabel.setY(16);
        add(titleShadowLabel);

        frame = new Scroller(Theme.getScrollerSkin());
        frame.setX(46);
        frame.setY(51);
        frame.setWidth(413);
        frame.setHeight(196);
        add(frame);

        descriptionLabel = new Label(Theme.getDefaultFont());
        // Wraps text at the frame width minus the scroll bar, so lines stay clear of the bar.
        descriptionLabel.setMaxWidth(Math.round(frame.getWidth() - frame.getScrollBarWidth()));
        descriptionLabel.setColor(0xFFA0A0A0);
        frame.setContent(descriptionLabel);

        // Must exist before setOptions runs at the end of the constructor, because that method
        // reads its size.
        optionButtons = new ArrayList();

        // Null values pass straight through to the setters, and setOptions treats a null array as
        // no buttons.
        setTitle(title);
        setDescription(message);
        setOptions(options);
    }

    public void setTitle(String title) {
        titleShadowLabel.setText(title);
        titleLabel.setText(title);
        update();
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
        update();
    }

    public void setOptions(String[] options) {
        // Removes every widget the previous call added. Clearing afterwards keeps the list in step
        // with the group's children.
        for (int i = 0; i < optionButtons.size(); i++) {
            remove((Widget)optionButtons.get(i));
        }
        optionButtons.clear();

        if (options != null) {
            // Left edge of the row of buttons, centred in the dialog.
            int x = (496 - (options.length * Theme.getIconBackLeft().width + (options.length - 1) * 6)) / 2;
            // Example with three options and a 100-pixel icon: x = (496 - 312) / 2 = 92, so the
            // buttons land at 92, 198 and 304. An empty array builds nothing.
            for (int i = 0; i < options.length; i++) {
                // Each button gets a backing image placed 3 pixels left of it and 2 pixels higher,
                // at y 255 against 257.
                Image image = new Image(new Region(241, 314, 197, 51));
                image.setX((Theme.getIconBackLeft().width + 6) * i + x - 3);
                image.setY(255);
                add(image);
                optionButtons.add(image);

                Group content = new Group();

                Label label1 = new Label(Theme.getDefaultFont());
                label1.setX(1);
                label1.setY(17);
                label1.setColor(0xFFFFFFFF);
                label1.setText(options[i]);
                label1.setMaxWidth(Theme.getIconBackLeft().width);
                label1.setAlignment(Alignment.CENTER);
                content.add(label1);

                Label label2 = new Label(Theme.getDefaultFont());
                label2.setX(0);
                label2.setY(16);
                label2.setColor(0xFF000000);
                label2.setText(options[i]);
                label2.setMaxWidth(Theme.getIconBackLeft().width);
                label2.setAlignment(Alignment.CENTER);
                content.add(label2);

                Button button = new Button(Theme.getIconBackLeft(), content);
                // The value is the option's index, so a chosen button maps back to options[i].
                button.setValue(i);
                // Buttons step by their width plus 6. With two 100-pixel buttons, x = (496 - 206)
                // / 2 = 145, giving x 145 and 251.
                button.setX((Theme.getIconBackLeft().width + 6) * i + x);
                button.setY(257);
                add(button);

                // The image is recorded before its button, so the list alternates image, button.
                optionButtons.add(button);
            }
        }

        // Also runs when options is null, after the old row has been cleared.
        update();
    }
}
