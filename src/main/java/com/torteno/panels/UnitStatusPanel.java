/*
 * Builds a status panel with the same order buttons as the command panel but no cargo slots, and
 * refreshes them from the selected unit. update(Unit) enables each order through the
 * PlayerSelectScreen checks and marks the unit's current order by switching style row 3. It also
 * blinks the first button, timed from lastToggleTime, which setActive sets whenever the panel's
 * active state changes.
 */
package com.torteno.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.core.Assets;
import com.torteno.game.engine.control.Game;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

import java.util.ArrayList;
import java.util.List;

public final class UnitStatusPanel extends BasePanel
{
	/**
	 * Time of the last active state change; the blink in update(Unit) counts from it.
	 */
	private long lastToggleTime;

	/**
	 * One button per unit name key, indexed like unitNameKeys.
	 */
	private List<Button> entries;

	public UnitStatusPanel(Game game)
	{
		super(game, new Region(511, 0, 224, 198), new Region(772, 669, 194, 17));

		boolean useShadowText = Assets.useShadowText();

		/* Add unit command entries */
		entries = new ArrayList<Button>();

		for (int a = 0; a < unitNameKeys.length; a++)
		{
			Image i;
			Label l;
			Button b;
			Group g;
			int x, y;

			g = new Group();

			i = new Image(unitIcons[a]);
			i.setX(11.0F);
			i.setY(4.0F);
			g.addChild(i);

			if (useShadowText)
			{
				l = new Label(Theme.getDefaultFont(), true);
			}
			else
			{
				l = new Label(Theme.getFontChampa());
			}

			l.setX(0.0F);

			l.setY((useShadowText ? 4 : 0) + 29);

			l.setColor(0xF0000000);
			l.setText(useShadowText ? Localizer.getShadowText(unitNameKeys[a]) : Localizer.getPlainText(unitNameKeys[a]));

			l.setWidth(Theme.getIconBackLeft().width);
			l.setAlignment(Alignment.CENTER);
			g.addChild(l);

			b = new Button(Theme.getIconBackLeft().getStyle(), g);
			b.setValue(a);

			// entries from the fourth on move back one slot in the grid
			int slot = (a < 3 ? a : a - 1);

			// With the slot shift, the third and fourth entries share slot 2; update(Unit) makes
			// only one visible, chosen by hex range.
			x = ((slot % 2) * (Theme.getIconBackLeft().width + 7)) + 4;
			y = ((slot / 2) * (Theme.getIconBackLeft().height + 8)) + 88;

			b.setX(x);
			b.setY(y);

			addChild(b);
			entries.add(b);
		}

		update();
	}

	public void setActive(boolean active)
	{
		// Resets the blink clock only when the state actually changes.
		if (isActive() != active)
		{
			lastToggleTime = System.currentTimeMillis();
		}

		super.setActive(active);
	}

	public void update(Unit unit)
	{
		super.update(unit);

		Hex hex = unit.getHex();

		entries.get(0).setEnabled(PlayerSelectScreen.canAttack(unit));

		entries.get(1).setEnabled(PlayerSelectScreen.canPatrol(unit));
		// Style row 3 becomes 531 when the unit's mode is this order and 433 otherwise.
		entries.get(1).getStyle().ys[3] = (unit.getMode() == UnitOrder.PATROL ? 531 : 433);

		// Entry 2 shows for hexes without range and entry 3 for hexes with it, so exactly one
		// fills their shared slot.
		entries.get(2).setVisible(!hex.hasRange());
		entries.get(2).setEnabled(PlayerSelectScreen.canRepair(unit));
		entries.get(2).getStyle().ys[3] = (unit.getMode() == UnitOrder.REPAIR ? 531 : 433);

		entries.get(3).setVisible(hex.hasRange());
		entries.get(3).setEnabled(PlayerSelectScreen.canAutoFire(unit));
		entries.get(3).getStyle().ys[3] = (unit.getMode() == UnitOrder.AUTO ? 531 : 433);

		entries.get(4).setEnabled(PlayerSelectScreen.canHoldFire(unit));

		// blink the first entry every 400 ms since the panel was toggled
		entries.get(0).getStyle().xs[0] = (((System.currentTimeMillis() - lastToggleTime) / 400) % 2 == 0 ? 162 : 0);
	}
}
