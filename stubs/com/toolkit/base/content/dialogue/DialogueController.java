/*
 * Stand-in for the maker's own dialogue library, which no registry serves.
 * Walks a script from its first line. advance() goes to the next line, and past the last one to
 * none. jumpTo(id) goes forward to the line with that id; an id that is not ahead is ignored, so
 * an event that happens again never takes the script back.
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

	public void jumpTo(String id) {
		for (DialogueLine line = current == null ? null : current.getNext(); line != null; line = line.getNext()) {
			if (line.getId().equals(id)) {
				current = line;
				changed();
				return;
			}
		}
	}

	private void changed() {
		if (listener != null) {
			listener.onLineChanged();
		}
	}
}
