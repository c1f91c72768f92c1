/*
 * Raw list of BarrierType sites, searched linearly by symbol or code, giving the first match or
 * null. An element that is not a BarrierType makes either scan throw ClassCastException.
 */
package com.torteno.combat.unit;

import java.util.ArrayList;
import java.util.Collection;

public final strictfp class SiteList extends ArrayList {
	public SiteList() {
		
	}
	
	public SiteList(Collection collection) {
		super(collection);
	}
	
	public final BarrierType findBySymbol(char symbol) {
		for (int i = 0; i < size(); i++) {
			// The char comparison is exact, so matching is case-sensitive.
			if (((BarrierType) get(i)).getSymbol() == symbol) {
				return (BarrierType) get(i);
			}
		}
		return null;
	}
	
	/**
	 * A null code on a scanned element throws.
	 */
	public final BarrierType findByCode(String code) {
		for (int i = 0; i < size(); i++) {
			if (((BarrierType) get(i)).getCode().equals(code)) {
				return (BarrierType) get(i);
			}
		}
		return null;
	}
}
