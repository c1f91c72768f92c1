/*
 * Stand-in for the maker's own dialogue library, which no registry serves.
 * One line of a script: its id, the i18n key of its text and where it is shown.
 */
package com.toolkit.base.content.dialogue;

public final class DialogueLine {
	private final String id;
	private final String textKey;
	private final String placement;
	private final DialogueLine next;

	DialogueLine(String id, String textKey, String placement, DialogueLine next) {
		this.id = id;
		this.textKey = textKey;
		this.placement = placement;
		this.next = next;
	}

	public String getId() {
		return id;
	}

	public String getTextKey() {
		return textKey;
	}

	/**
	 * "L|C|R:dx:T|C|CT|CB|B:dy", as the script row gives it.
	 */
	public String getPlacement() {
		return placement;
	}

	/**
	 * Null on the last line.
	 */
	public DialogueLine getNext() {
		return next;
	}
}
