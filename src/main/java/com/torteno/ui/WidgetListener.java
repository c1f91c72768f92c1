/*
 * Callback a widget uses to report an event, passing itself as the source.
 */
package com.torteno.ui;

public interface WidgetListener {
	void onEvent(Widget source);
}
