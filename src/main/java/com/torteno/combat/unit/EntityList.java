/*
 * Raw list of Hex cells with linear scans: whether any cell's terrain is a given domain, whether
 * any cell is a port, and the first cell with a given symbol or code. Each scan stops at its first
 * match and returns false or null when nothing matches, including on an empty list.
 */
package com.torteno.combat.unit;

import java.util.ArrayList;
import java.util.Collection;

public final strictfp class EntityList extends ArrayList {
	public EntityList() {
		
	}
	
	public EntityList(int size) {
		super(size);
	}
	
	public EntityList(Collection collection) {
		super(collection);
	}
	
	public final boolean containsDomain(Domain type) {
		boolean contains = false;
		for (int i = 0; i < size(); i++) {
			// Uses identity comparison, which is exact for enum constants.
			if (((Hex) get(i)).getTerrain() == type) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public final boolean hasPort() {
		boolean flag = false;
		for (int i = 0; i < size(); i++) {
			if (((Hex) get(i)).isPortHex()) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public final Hex findBySymbol(char symbol) {
		for (int i = 0; i < size(); i++) {
			if (((Hex) get(i)).getSymbol() == symbol) {
				return (Hex) get(i);
			}
		}
		return null;
	}
	
	public final Hex findByCode(String code) {
		for (int i = 0; i < size(); i++) {
			// A cell whose code is null throws NullPointerException here.
			if (((Hex) get(i)).getCode().equals(code)) {
				return (Hex) get(i);
			}
		}
		return null;
	}
}
