/*
 * A growable list of units that also numbers the units it creates. spawn builds each unit with the
 * current counter value and then adds it. The queries scan the whole list in order and compare
 * hexes by identity; each boolean or find query stops at its first match.
 */
package com.torteno.combat.unit;

import java.util.ArrayList;
import java.util.Collection;

public final strictfp class UnitList extends ArrayList<Unit> {

	private int nextId = 0;

	public UnitList() {
		super();
	}

	public UnitList(int capacity) {
		super(capacity);
	}

	@Override
	public boolean addAll(Collection<? extends Unit> c) {
		// The argument must be a UnitList, or the cast throws ClassCastException; the result is
		// true even when nothing was added.
		UnitList list = (UnitList) c;
		for (int i = 0, size = list.size(); i < size; i++) {
			add(list.get(i));
		}
		return true;
	}

	public int getNextId() {
		return nextId;
	}

	public void setNextId(int i) {
		nextId = i;
	}

	public final Unit spawn(Hex hex, com.torteno.game.session.Player owner) {
		// The post-increment gives the first spawned unit id 0, then 1, and so on.
		Unit unit = Unit.create(nextId++, hex, owner);
		add(unit);
		return unit;
	}

	public final boolean hasBridgeOwnedBy(com.torteno.game.session.Player owner) {
		boolean b = false;

		for (int i = 0; i < size(); i++) {
			if ((get(i).getHex().isBridgeHex()) && (get(i).getOwner() == owner)) {
				b = true;
				break;
			}
		}

		return b;
	}

	public final boolean hasPort() {
		boolean b = false;

		for (int i = 0; i < size(); i++) {
			if (get(i).getHex().isPortHex()) {
				b = true;
				break;
			}
		}

		return b;
	}

	public final boolean hasCityOwnedBy(com.torteno.game.session.Player owner) {
		boolean b = false;

		for (int i = 0; i < size(); i++) {
			if ((get(i).getHex().isCityHex()) && (get(i).getOwner() == owner)) {
				b = true;
				break;
			}
		}

		return b;
	}

	public final boolean containsHex(Hex h) {
		boolean b = false;

		for (int i = 0; i < size(); i++) {
			if (get(i).getHex() == h) {
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Counts units that are not built yet or not ready.
	 */
	public final int countActive() {
		int c = 0;

		for (int i = 0; i < size(); i++) {
			if ((!get(i).isBuilt()) || (!get(i).isReady())) {
				c++;
			}
		}

		return c;
	}

	public final int countInHex(Hex h) {
		int c = 0;

		for (int i = 0; i < size(); i++) {
			if (get(i).getHex() == h) {
				c++;
			}
		}

		return c;
	}

	public final UnitList filterByHex(Hex h) {
		// A fresh list holding the matches, whose id counter starts at 0.
		UnitList matches = new UnitList();

		for (int i = 0; i < size(); i++) {
			if (get(i).getHex() == h) {
				matches.add(get(i));
			}
		}

		return matches;
	}

	public final long totalCost() {
		long total = 0L;

		for (int i = 0; i < size(); i++) {
			// The sum is kept as a long, so many costly units do not overflow an int.
			total += get(i).getHex().getCost();
		}

		return total;
	}

	public final int countBridges() {
		int c = 0;

		for (int i = 0; i < size(); i++) {
			if (get(i).getHex().isBridgeHex()) {
				c++;
			}
		}

		return c;
	}

	public final int countCities() {
		int c = 0;

		for (int i = 0; i < size(); i++) {
			if (get(i).getHex().isCityHex()) {
				c++;
			}
		}

		return c;
	}

	public Unit findById(int id) {
		// Returns the first unit with that id, or null when there is none.
		Unit b = null;

		for (int i = 0; i < size(); i++) {
			if (get(i).getUnitId() == id) {
				b = get(i);
				break;
			}
		}

		return b;
	}

}
