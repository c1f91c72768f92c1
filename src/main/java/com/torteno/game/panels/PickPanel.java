package com.torteno.game.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.panels.OptionDialog;
import com.torteno.panels.Theme;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a network player pick a side: one button per player slot, in two columns, whose value is
 * the slot's index. The slot this device holds shows pressed.
 */
public class PickPanel extends OptionDialog {
    private final List<Button> slots = new ArrayList<Button>();
    private PlayerList players;
    private int localSlot = -1;

    public PickPanel(PlayerList players) {
        super(Localizer.translateHeading("PickSide[i18n]: Pick Your Side"), true);
        setPlayers(players, -1);
    }

    /**
     * Shows the players, marking localSlot (-1 for none).
     */
    public void setPlayers(PlayerList players, int localSlot) {
        if (players != this.players || slots.size() != players.size()) {
            for (Button button : slots) {
                remove(button);
            }
            slots.clear();
            for (int i = 0; i < players.size(); i++) {
                ButtonStyle style = Theme.getBannerBack().getStyle();
                Label name = new Label(Theme.getDefaultFont());
                name.setY(14);
                name.setText(((Player) players.get(i)).getName());
                name.setMaxWidth(style.width);
                name.setAlignment(Alignment.CENTER);
                Button button = new Button(style, name);
                button.setValue(i);
                // Two columns of four inside the dialog's inner panel.
                button.setX(50 + i % 2 * (style.width + 12));
                button.setY(48 + i / 2 * (style.height + 2));
                add(button);
                slots.add(button);
            }
            this.players = players;
            this.localSlot = -1;
        }
        if (localSlot != this.localSlot) {
            for (int i = 0; i < slots.size(); i++) {
                // The held slot takes the pressed image as its normal one.
                ButtonStyle style = Theme.getBannerBack().getStyle();
                if (i == localSlot) {
                    style.ys[0] = style.ys[2];
                }
                slots.get(i).setStyle(style);
            }
            this.localSlot = localSlot;
        }
        update();
    }
}
