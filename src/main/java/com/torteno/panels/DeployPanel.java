/*
 * Builds a deploy panel with six hex buttons and eight cargo slots, then refreshes them from a
 * selected unit. The constructor lays out every button once and keeps its parts in parallel lists.
 * entries and icons hold the six hex items first and the eight cargo items after them, so cargo
 * slot n lives at index n + 6. labels, highlights and the pip lists are indexed by slot alone.
 * Each update(Unit) shows only the adjacent hexes the owner's resources contain, paints each cargo
 * slot as queued, building or built, and marks empty slots with a full or empty supply pip.
 */
package com.torteno.panels;

import com.torteno.game.util.Formatter;
import com.torteno.game.engine.control.Game;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ToggleButtonState;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

import java.util.ArrayList;
import java.util.List;

public final class DeployPanel extends BasePanel
{
	/**
	 * Six hex buttons followed by eight cargo buttons, in the order the constructor adds them.
	 * update(Unit) reads them by that position. Hex buttons carry values 1 to 6 and cargo buttons
	 * -1 to -8, so the sign of a value tells the two groups apart.
	 */
	private List<Button> entries;
	private List<Image> icons;
	private List<Label> labels;
	/**
	 * One overlay per cargo slot; update(Unit) moves its region's x to pick the strength and range
	 * frame.
	 */
	private List<Image> highlights;
	/**
	 * Together with emptyPips, one image per cargo slot drawn at the button's position;
	 * update(Unit) shows them only while the slot is empty.
	 */
	private List<Image> fullPips;
	private List<Image> emptyPips;

	public DeployPanel(Game game)
	{
		super(game, new Region(736, 0, 282, 387));

		/* Add unit deploy entries */
		entries = new ArrayList<Button>();

		icons = new ArrayList<Image>();
		labels = new ArrayList<Label>();

		// Three columns by two rows, starting 261 pixels down the panel.
		for (int a = 0; a < 6; a++)
		{
			Group g;
			Image i;
			Label l;
			Button b;
			int x, y;

			g = new Group();

			i = new Image(new Region());
			i.setX(0.0F);
			i.setY(0.0F);
			g.addChild(i);
			icons.add(i);

			l = new Label(Theme.getFontDungeonOutline());
			l.setX(0.0F);
			l.setY(26.0F);
			l.setWidth(Theme.getIconBackRight().width - 4);
			l.setAlignment(Alignment.RIGHT);
			g.addChild(l);
			labels.add(l);

			b = new Button(Theme.getIconBackRight(), g);
			b.setValue(a + 1);

			// For a = 4 the column is 1 and the row is 1, so x = width + 11 and y = height + 268;
			// the 7-pixel term is the gap between neighbours.
			x = ((a % 3) * (Theme.getIconBackRight().width + 7)) + 4;
			y = ((a / 3) * (Theme.getIconBackRight().height + 7)) + 261;

			b.setX(x);
			b.setY(y);

			addChild(b);
			entries.add(b);
		}

		highlights = new ArrayList<Image>();
		
		fullPips = new ArrayList<Image>();
		emptyPips = new ArrayList<Image>();

		// Two columns by four rows from y 32, one per possible cargo unit.
		for (int a = 0; a < 8; a++)
		{
			Image i;
			Group g;
			Button b;
			Image fullPip, emptyPip;
			int x, y;

			i = new Image(new Region());
			i.setX(1.0F);
			i.setY(0.0F);
			icons.add(i);

			i = new Image(new Region(0, 0, 80, 48));
			i.setX(0.0F);
			i.setY(0.0F);
			highlights.add(i);

			g = new Group();
			g.addChild(i);
			// The last item of icons is the icon created a few lines up, since nothing else is
			// added to that list in between; the highlight is added to the group before it.
			g.addChild(icons.get(icons.size() - 1));

			b = new Button(Theme.getIconBackLeft().getStyle(), g);
			b.setValue(-a - 1);

			x = ((a % 2) * (Theme.getIconBackLeft().width + 7)) + 4;
			// For a = 5 the column is 1 and the row is 2, so y = 2 * (height + 8) + 32.
			y = ((a / 2) * (Theme.getIconBackLeft().height + 8)) + 32;

			b.setX(x);
			b.setY(y);

			addChild(b);
			entries.add(b);
			
			// Both pips cover the slot's button exactly; the two differ only in the x of their
			// source region.
			fullPip = new Image(new Region(0, 531, Theme.getIconBackLeft().width, Theme.getIconBackLeft().height));
			fullPip.setX(x);
			fullPip.setY(y);
			addChild(fullPip);
			fullPips.add(fullPip);
			
			emptyPip = new Image(new Region((81), 531, Theme.getIconBackLeft().width, Theme.getIconBackLeft().height));
			emptyPip.setX(x);
			emptyPip.setY(y);
			addChild(emptyPip);
			emptyPips.add(emptyPip);
		}

		update();
	}

	/**
	 * Also counts as inside any point at least 237 below the panel's top and less than 280 right
	 * of its left edge, with no lower or left bound.
	 */
	public boolean contains(float x, float y)
	{
		if (super.contains(x, y) || (y >= (getY() + 237) && (x < (getX() + 280))))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void update(Unit unit)
	{
		super.update(unit);

		int index;

		// With no owner, resources is null and every hex button is hidden.
		EntityList resources = (unit.getOwner() != null ? unit.getOwner().getResources() : null);
		EntityList adjacent = unit.getHex().getAdjacent();

		// Adjacent hex i uses button i, and buttons past the adjacent count are hidden.
		for (index = 0; index < 6; index++)
		{
			Button b = entries.get(index);

			if (index < adjacent.size())
			{
				Hex hex = (Hex)adjacent.get(index);

				if (resources != null && resources.contains(hex))
				{
					// When building is not possible the button is still shown, but disabled, with
					// its icon taken from lowerRegions instead of baseRegions.
					boolean canDeploy = game.canBuild(unit, hex);

					b.setEnabled(canDeploy);

					icons.get(index).setRegion(canDeploy ? baseRegions[hex.getIndex()] : lowerRegions[hex.getIndex()]);
					icons.get(index).refresh();
					labels.get(index).setText(Formatter.format(hex.getCost()));
					b.setVisible(true);
				}
				else
				{
					b.setVisible(false);
				}
			}
			else
			{
				b.setVisible(false);
			}
		}

		UnitList cargo = unit.getChildren();

		for (index = 0; index < 8; index++)
		{
			// Cargo slot index uses button index + 6, and icon index + 6 further down.
			Button b = entries.get(index + 6);

			if (index < cargo.size())
			{
				Unit cu = cargo.get(index);
				Hex h = cu.getHex();
				ButtonStyle s = b.getStyle();

				// Pips are hidden under any occupied slot.
				fullPips.get(index).setVisible(false);
				emptyPips.get(index).setVisible(false);
				
				boolean enabled;
				
				// Queued units get the center back frames for normal, rollover and pressed and
				// stay clickable, but the local enabled is false, so their icon comes from
				// lowerRegions.
				if (cu.isQueued())
				{
					s.xs[ToggleButtonState.NORMAL.ordinal()] = Theme.getIconBackCenter().xs[ToggleButtonState.NORMAL.ordinal()];
					s.ys[ToggleButtonState.NORMAL.ordinal()] = Theme.getIconBackCenter().ys[ToggleButtonState.NORMAL.ordinal()];
					s.xs[ToggleButtonState.ROLLOVER.ordinal()] = Theme.getIconBackCenter().xs[ToggleButtonState.ROLLOVER.ordinal()];
					s.ys[ToggleButtonState.ROLLOVER.ordinal()] = Theme.getIconBackCenter().ys[ToggleButtonState.ROLLOVER.ordinal()];
					s.xs[ToggleButtonState.PRESSED.ordinal()] = Theme.getIconBackCenter().xs[ToggleButtonState.PRESSED.ordinal()];
					s.ys[ToggleButtonState.PRESSED.ordinal()] = Theme.getIconBackCenter().ys[ToggleButtonState.PRESSED.ordinal()];

					highlights.get(index).setVisible(false);

					b.setEnabled(true);

					enabled = false;
				}
				else if (!cu.isBuilt())
				{
					// An unfinished unit's button is disabled, so only its disabled-state frame
					// needs changing.
					int step;

					// Picks step 0 to 24 of the disabled frame from the remaining build time: cost 10,
					// build time 5 gives 12, so x = 972. The cost must be nonzero, since it is the
					// divisor.
					step = (h.getCostAsInt() - cu.getBuildTime()) * 24 / h.getCostAsInt();
					
					// Frames sit 81 pixels apart in the sheet, so the highest step, 24, gives x =
					// 1944.
					s.xs[ToggleButtonState.DISABLED.ordinal()] = ((step) * 81) + 0;
					s.ys[ToggleButtonState.DISABLED.ordinal()] = 1199;

					highlights.get(index).setVisible(false);

					b.setEnabled(false);

					enabled = false;
				}
				else
				{
					int step;

					// The strength gives up to 12 steps and the range left or lack of range 12
					// more: strength 500, range left 2, range 4 gives 6 + 6 = 12, so x = 972.
					step = cu.getStrength() * 12 / 1000;

					if (!h.hasRange())
					{
						step += 12;
					}
					else
					{
						// The float product is truncated by the cast: range left 1 of 3 gives 4.
						step += (int)(12.0F * cu.getRangeLeft() / h.getRange());
					}

					Region r = highlights.get(index).getRegion();

					r.x = ((step) * 81) + 0;
					r.y = 1248;

					// Puts the left back frames back, replacing any center frames an earlier
					// queued state wrote into this style.
					s.xs[ToggleButtonState.NORMAL.ordinal()] = Theme.getIconBackLeft().xs[ToggleButtonState.NORMAL.ordinal()];
					s.ys[ToggleButtonState.NORMAL.ordinal()] = Theme.getIconBackLeft().ys[ToggleButtonState.NORMAL.ordinal()];
					s.xs[ToggleButtonState.ROLLOVER.ordinal()] = Theme.getIconBackLeft().xs[ToggleButtonState.ROLLOVER.ordinal()];
					s.ys[ToggleButtonState.ROLLOVER.ordinal()] = Theme.getIconBackLeft().ys[ToggleButtonState.ROLLOVER.ordinal()];
					s.xs[ToggleButtonState.PRESSED.ordinal()] = Theme.getIconBackLeft().xs[ToggleButtonState.PRESSED.ordinal()];
					s.ys[ToggleButtonState.PRESSED.ordinal()] = Theme.getIconBackLeft().ys[ToggleButtonState.PRESSED.ordinal()];

					// The bar shows only while the unit is not ready.
					highlights.get(index).setVisible(!cu.isReady());

					b.setEnabled(true);

					enabled = true;
				}

				// Only built units get the icon from baseRegions.
				icons.get(index + 6).setRegion(enabled ? baseRegions[h.getIndex()] : lowerRegions[h.getIndex()]);
				icons.get(index + 6).refresh();

				b.setVisible(true);
			}
			else
			{
				b.setVisible(false);
				
				// Empty slots show a full pip below the hex's supply count and an empty one from
				// there on: supply 3 gives full pips in slots 0 to 2.
				if (index < unit.getHex().getSupplyCount())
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
