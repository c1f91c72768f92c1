/*
 * Base dialog that stacks a caller-given background, a title drawn as two labels, a scrolling
 * description and one OK button whose value is 0. Subclasses pass the background region to the
 * constructor and fill the text through setTitle and setDescription, each of which calls update
 * after setting text.
 */
package com.torteno.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;
import com.torteno.ui.Scroller;

public abstract class MessageDialog extends Group {
    private Label titleLabel;
    private Label titleShadowLabel;
    private Scroller frame;
    private Label descriptionLabel;

    public MessageDialog(Region background) {
        add(new Image(background));

        titleLabel = new Label(Theme.getFontXirod());
        titleLabel.setX(47);
        titleLabel.setY(18);
        // The black title is added first and sits 2 pixels right of and below the other label, so
        // it shows as a shadow behind it.
        titleLabel.setColor(0xFF000000);
        add(titleLabel);

        titleShadowLabel = new Label(Theme.getFontXirod());
        titleShadowLabel.setX(45);
        titleShadowLabel.setY(16);
        add(titleShadowLabel);

        frame = new Scroller(Theme.getScrollerSkin());
        frame.setX(56);
        frame.setY(210);
        frame.setWidth(431);
        frame.setHeight(103);
        add(frame);

        descriptionLabel = new Label(Theme.getDefaultFont());
        // The wrap width is the frame width less the scroll bar, so text stays clear of the bar.
        // With a 12-pixel bar this gives 431 - 12 = 419.
        descriptionLabel.setMaxWidth(Math.round(frame.getWidth() - frame.getScrollBarWidth()));
        descriptionLabel.setColor(0xFFA0A0A0);
        frame.setContent(descriptionLabel);

        // One translated string feeds both button labels, so the two copies always match.
        String arg = Localizer.translate("OK[i18n]: OK");

        Group content = new Group();

        // Two copies of the text one pixel apart, white then black. Both are centred in the icon's
        // width so they line up over the button image.
        Label label1 = new Label(Theme.getDefaultFont());
        label1.setX(1);
        label1.setY(17);
        label1.setColor(0xFFFFFFFF);
        label1.setText(arg);
        label1.setMaxWidth(Theme.getIconBackLeft().width);
        label1.setAlignment(Alignment.CENTER);
        content.add(label1);

        Label label2 = new Label(Theme.getDefaultFont());
        label2.setX(0);
        label2.setY(16);
        label2.setColor(0xFF000000);
        label2.setText(arg);
        label2.setMaxWidth(Theme.getIconBackLeft().width);
        label2.setAlignment(Alignment.CENTER);
        content.add(label2);

        // The button takes the back-left icon region as its image and the two-label group as its
        // content.
        Button button = new Button(Theme.getIconBackLeft(), content);
        button.setValue(0);
        button.setX(174);
        button.setY(329);
        add(button);
    }

    public void setTitle(String title) {
        // Both title labels get the same text, so the shadow always matches the visible title.
        titleShadowLabel.setText(title);
        titleLabel.setText(title);
        update();
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
        update();
    }
}
