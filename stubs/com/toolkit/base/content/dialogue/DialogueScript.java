/*
 * Stand-in for the maker's own dialogue library, which no registry serves.
 * A script is a list of rows { id, text key, placement }, read in order: each line's next line is
 * the following row.
 */
package com.toolkit.base.content.dialogue;

public final class DialogueScript {
	private final DialogueLine first;

	public DialogueScript(String[][] rows) {
		DialogueLine next = null;
		for (int i = rows.length - 1; i >= 0; i--) {
			next = new DialogueLine(rows[i][0], rows[i][1], rows[i][2], next);
		}
		first = next;
	}

	DialogueLine getFirstLine() {
		return first;
	}
}
