package com.torteno.combat.unit;

/**
 * Kind of terrain object placed on a tile (a wall, rocks, trees). The symbol is its letter in the
 * layout text, and each placed barrier uses one of getSlotCount variants.
 */
public final strictfp class BarrierType {
	private int index;
	private String name;
	private String code;
	private char symbol;
	private int slotCount;

	/**
	 * index is the type's place in the scenario's list.
	 */
	public BarrierType(int index, String name, String code, char symbol, int slotCount) {
		this.index = index;
		this.name = name;
		this.code = code;
		this.symbol = symbol;
		this.slotCount = slotCount;
	}

	public final int getIndex() {
		return index;
	}

	public final String getName() {
		return name;
	}

	public final String getCode() {
		return code;
	}

	public final char getSymbol() {
		return symbol;
	}

	public final int getSlotCount() {
		return slotCount;
	}
}
