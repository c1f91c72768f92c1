/*
 * Stand-in for the maker's own dialogue library, which no registry serves.
 */
package com.toolkit.base.content.dialogue;

public interface DialogueListener {
	void onLineChanged();
}
