/*
 * Builds a command panel with one order button per unit name key and six cargo slots, then
 * refreshes both from the selected unit. update(Unit) enables each order through the
 * PlayerSelectScreen checks and marks the unit's current order by switching a style row. It also
 * blinks the first button, timed from lastToggleTime, which setActive records each time the
 * panel's active state changes. Cargo slots show a strength and range bar for units that are not
 * ready, and empty slots show a full or empty pip by the hex's supply count.
 */
package com.torteno.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.core.Assets;
import com.torteno.game.engine.control.Game;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

import java.util.ArrayList;
import java.util.List;

public final class UnitCommandPanel extends BasePanel
{
	/**
	 * Set by setActive when the active state flips; the blink in update(Unit) counts from it.
	 */
	private long lastToggleTime;

	private List<Button> entries;
	private List<Image> icons;
	/**
	 * One bar per cargo slot; update(Unit) moves its region's x to pick the frame.
	 */
	private List<Image> bars;
	private List<Image> fullPips;
	private List<Image> emptyPips;

	public UnitCommandPanel(Game game)
	{
		super(game, new Region(511, 0, 224, 388));

		boolean useShadowText = Assets.useShadowText();

		Image i;

		/* Add unit command entries */
		entries = new ArrayList<Button>();

		icons = new ArrayList<Image>();
		bars = new ArrayList<Image>();

		fullPips = new ArrayList<Image>();
		emptyPips = new ArrayList<Image>();

		for (int a = 0; a < unitNameKeys.length; a++)
		{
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

			// Shadow text sits 4 pixels lower, at y 33 instead of 29.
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

			// With the shift, the third and fourth entries both land in slot 2, and update(Unit)
			// shows only one of them, chosen by whether the unit's hex has range. The fifth entry
			// then takes slot 3: column 1, row 1, so x = width + 11 and y = height + 96.
			x = ((slot % 2) * (Theme.getIconBackLeft().width + 7)) + 4;
			y = ((slot / 2) * (Theme.getIconBackLeft().height + 8)) + 88;

			b.setX(x);
			b.setY(y);

			addChild(b);
			entries.add(b);
		}

		// Six cargo slots in two columns from y 204, valued -1 to -6.
		for (int a = 0; a < 6; a++)
		{
			Group g;
			Image fullPip, emptyPip;
			Button b;
			int x, y;

			i = new Image(new Region());
			i.setX(1.0F);
			i.setY(0.0F);
			icons.add(i);

			i = new Image(new Region(0, 0, 80, 48));
			i.setX(0.0F);
			i.setY(0.0F);
			bars.add(i);

			g = new Group();
			g.addChild(i);
			// The icon taken is the one added just above, placed in the group after the bar.
			g.addChild(icons.get(icons.size() - 1));

			b = new Button(Theme.getIconBackLeft().getStyle(), g);
			b.setValue(-a - 1);

			x = ((a % 2) * (Theme.getIconBackLeft().width + 7)) + 4;
			y = ((a / 2) * (Theme.getIconBackLeft().height + 8)) + 204;

			b.setX(x);
			b.setY(y);

			addChild(b);
			entries.add(b);

			fullPip = new Image(new Region(0, 531, Theme.getIconBackRight().width, Theme.getIconBackRight().height));
			fullPip.setX(x);
			fullPip.setY(y);
			addChild(fullPip);
			fullPips.add(fullPip);

			emptyPip = new Image(new Region((81), 531, Theme.getIconBackRight().width, Theme.getIconBackRight().height));
			emptyPip.setX(x);
			emptyPip.setY(y);
			addChild(emptyPip);
			emptyPips.add(emptyPip);
		}

		update();
	}

	/**
	 * Resets the blink clock only on a real change; setting the state the panel already has keeps
	 * the old time.
	 */
	public void setActive(boolean active)
	{
		if (isActive() != active)
		{
			lastToggleTime = System.currentTimeMillis();
		}

		super.setActive(active);
	}

	public void update(Unit unit)
	{
		super.update(unit);

		int index;

		Hex hex = unit.getHex();

		// Button index equals the index of its key in unitNameKeys, so entries 0 to 4 follow that
		// order.
		entries.get(0).setEnabled(PlayerSelectScreen.canAttack(unit));

		entries.get(1).setEnabled(PlayerSelectScreen.canPatrol(unit));
		// Style row 3 becomes 531 when the unit's mode is this order and 433 otherwise, which
		// marks the current order.
		entries.get(1).getStyle().ys[3] = (unit.getMode() == UnitOrder.PATROL ? 531 : 433);

		// Entries 2 and 3 share a slot, and these two calls make exactly one of them visible.
		entries.get(2).setVisible(!hex.hasRange());
		entries.get(2).setEnabled(PlayerSelectScreen.canRepair(unit));
		entries.get(2).getStyle().ys[3] = (unit.getMode() == UnitOrder.REPAIR ? 531 : 433);

		entries.get(3).setVisible(hex.hasRange());
		entries.get(3).setEnabled(PlayerSelectScreen.canAutoFire(unit));
		entries.get(3).getStyle().ys[3] = (unit.getMode() == UnitOrder.AUTO ? 531 : 433);

		entries.get(4).setEnabled(PlayerSelectScreen.canHoldFire(unit));

		// blink the first entry every 400 ms since the panel was toggled
		entries.get(0).getStyle().xs[0] = (((System.currentTimeMillis() - lastToggleTime) / 400) % 2 == 0 ? 162 : 0);

		UnitList cargo = unit.getChildren();

		for (index = 0; index < 6; index++)
		{
			// Only the button lookup is shifted, by entryOffset; icons, bars and pips use the slot
			// index unshifted.
			Button b = entries.get(index + entryOffset);

			if (index < cargo.size())
			{
				Unit cu = cargo.get(index);
				Hex h = cu.getHex();

				fullPips.get(index).setVisible(false);
				emptyPips.get(index).setVisible(false);

				if (!cu.isReady())
				{
					int step = 0;

					// Same scale as the deploy panel: strength 500 and no range gives 6 + 12 = 18, so
					// x = 1458.
					step += cu.getStrength() * 12 / 1000;

					if (!h.hasRange())
					{
						step += 12;
					}
					else
					{
						step += (int)(cu.getRangeLeft() * 12.0F / h.getRange());
					}

					// A unit with no strength and no range left still gets step 1, so its bar
					// never uses frame 0.
					if (step == 0)
					{
						step = 1;
					}

					Region r = bars.get(index).getRegion();

					r.x = (step * 81) + 0;
					r.y = 1248;

					bars.get(index).setVisible(true);
				}
				else
				{
					bars.get(index).setVisible(false);
				}

				// This loop never changes the button's enabled state, so the icon follows whatever
				// state the button already had.
				icons.get(index).setRegion(b.isEnabled() ? baseRegions[h.getIndex()] : lowerRegions[h.getIndex()]);
				icons.get(index).refresh();

				b.setVisible(true);
			}
			else
			{
				b.setVisible(false);

				// Supply 2 gives full pips in slots 0 and 1 and empty ones in slots 2 to 5.
				if (index < hex.getSupplyCount())
				{
					fullPips.get(index).setVisible(true);
					emptyPips.get(index).setVisible(false);
				}
				else
				{
					fullPips.get(index).setVisible(false);
					emptyPips.get(index).setVisible(true);

				}
			}
		}
	}
}
