/*
 * Steps the owning Spinner one item back when the source arrow's value is 0 and forward otherwise,
 * then flags the change for Spinner.processTouch to report.
 */
package com.torteno.ui;

class SpinnerListener implements WidgetListener {
	final Spinner owner;

	SpinnerListener(Spinner owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Widget source) {
		if((Integer)source.getValue() == 0) {
			owner.setSelectedIndex(owner.selectedIndex - 1);
		}
		else {
			owner.setSelectedIndex(owner.selectedIndex + 1);
		}
		owner.selectionChanged = true;
	}
}
