/*
 * Stand-in for the maker's own dialogue library, which no registry serves.
 * Walks a script from its first line. advance() goes to the next line, and past the last one to
 * none. A line's id is free for its reader (the map screen reads pointer codes there); a line is
 * named by the key of its text, "Name[i18n]: text". jumpTo(name) finishes the current line when
 * it bears that name and goes to the next; any other name is ignored, so a step counts only in
 * its turn and an event that happens again never takes the script back.
 */
package com.toolkit.base.content.dialogue;

public final class DialogueController {
	private DialogueLine current;
	private DialogueListener listener;

	public DialogueController(DialogueScript script) {
		current = script.getFirstLine();
	}

	public void setListener(DialogueListener listener) {
		this.listener = listener;
	}

	/**
	 * Null for an empty script and after the last line.
	 */
	public DialogueLine getCurrentLine() {
		return current;
	}

	public void advance() {
		if (current != null) {
			current = current.getNext();
			changed();
		}
	}

	public void jumpTo(String name) {
		if (current != null && current.getTextKey().startsWith(name + "[")) {
			advance();
		}
	}

	private void changed() {
		if (listener != null) {
			listener.onLineChanged();
		}
	}
}
