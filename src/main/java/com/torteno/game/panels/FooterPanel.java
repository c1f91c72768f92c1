package com.torteno.game.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.engine.control.Game;
import com.torteno.panels.BasePanel;
import com.torteno.panels.PlayerSelectScreen;
import com.torteno.panels.Theme;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel of a selection of several units: attack (0), hold position (1), repair (2) and hold
 * fire (4), with the order panel's close, split, move and auto-fire buttons.
 */
public final class FooterPanel extends BasePanel
{
	/** The order buttons' values; each also picks its icon. */
	private static final int[] ORDERS = { 0, 1, 2, 4 };

	private final List<Button> entries = new ArrayList<Button>();

	public FooterPanel(Game game)
	{
		super(game, new Region(511, 0, 224, 198), new Region(772, 669, 194, 17));

		String[] keys = { unitNameKeys[0], "HoldPosition[i18n]: Hold", unitNameKeys[2], unitNameKeys[4] };
		for (int a = 0; a < ORDERS.length; a++)
		{
			Group g = new Group();

			Image i = new Image(unitIcons[ORDERS[a]]);
			i.setX(11.0F);
			i.setY(4.0F);
			g.addChild(i);

			Label l = new Label(Theme.getFontChampa());
			l.setY(29.0F);
			l.setColor(0xF0000000);
			l.setText(Localizer.getPlainText(keys[a]));
			l.setWidth(Theme.getIconBackLeft().width);
			l.setAlignment(Alignment.CENTER);
			g.addChild(l);

			Button b = new Button(Theme.getIconBackLeft().getStyle(), g);
			b.setValue(ORDERS[a]);
			// Two columns by two rows from y 88, as on the single unit's panel.
			b.setX(((a % 2) * (Theme.getIconBackLeft().width + 7)) + 4);
			b.setY(((a / 2) * (Theme.getIconBackLeft().height + 8)) + 88);
			addChild(b);
			entries.add(b);
		}

		update();
	}

	/**
	 * Shows the selected units; group is the control group they make up, or -1.
	 */
	public void showUnits(UnitList units, int group)
	{
		boolean attack = false;
		boolean repair = false;
		boolean holdFire = false;
		boolean auto = true;
		boolean cargo = false;
		for (int n = 0; n < units.size(); n++)
		{
			Unit unit = units.get(n);
			attack |= PlayerSelectScreen.canAttack(unit);
			repair |= PlayerSelectScreen.canRepair(unit);
			holdFire |= PlayerSelectScreen.canHoldFire(unit);
			auto &= unit.getMode() == UnitOrder.AUTO;
			cargo |= unit.getChildren().size() > 0;
		}
		entries.get(0).setEnabled(attack);
		entries.get(2).setEnabled(repair);
		entries.get(3).setEnabled(holdFire);

		String title = group >= 0 ? Localizer.format("GroupNumber[i18n]: Group {0}", String.valueOf(group + 1))
				: Localizer.format("UnitCount[i18n]: {0} Units", String.valueOf(units.size()));
		// Auto-fire switches every unit; it shows on while all of them fire at will. Move takes
		// the units' cargo out.
		updateControls(title, true, auto, false, false, cargo, true);
	}
}
