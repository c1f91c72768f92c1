/*
 * A left arrow, a centred label and a right arrow that step through a string array. The arrows
 * report presses to a SpinnerListener, which moves selectedIndex by one and sets selectionChanged.
 * processTouch then clears that flag and passes a single event on to its caller's listener.
 * setSelectedIndex keeps the label text and which arrows are enabled in step with the index.
 * update sets the width and height from the arrows and the label, and processTouch and drawAt use
 * that width to place the right arrow.
 */
package com.torteno.ui;

public class Spinner extends Widget {
	private Button leftArrow;
	private Button rightArrow;
	private Label label;
	private WidgetListener listener;
	int selectedIndex;
	private String[] items;
	boolean selectionChanged = false;

	public Spinner(ButtonStyle leftArrowStyle, ButtonStyle rightArrowStyle, Font labelFont) {
		this(leftArrowStyle, rightArrowStyle, labelFont, 0);
	}

	public Spinner(ButtonStyle leftArrowStyle, ButtonStyle rightArrowStyle, Font labelFont, int labelPadding) {
		leftArrow = new Button(leftArrowStyle);
		// Arrow values 0 and 1 tell SpinnerListener which way to step.
		leftArrow.setValue(0);
		leftArrow.update();
		rightArrow = new Button(rightArrowStyle);
		rightArrow.setValue(1);
		rightArrow.update();
		label = new Label(labelFont);
		label.setPadding(labelPadding);
		// Centres the text against leftArrowStyle.height. For example, (32 - 20) / 2 = 6.
		label.setY((leftArrowStyle.height - labelFont.getLineHeight()) / 2);
		label.setAlignment(Alignment.CENTER);
		listener = new SpinnerListener(this);
		// -1 means no selection; it is the only value setSelectedIndex accepts while items is
		// null.
		selectedIndex = -1;
		items = null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Throws for any index outside 0..items.length - 1, or for any index but -1 when items is
		// null. An empty array accepts no index at all.
		if((items == null && selectedIndex != -1) || (items != null && (selectedIndex < 0 || selectedIndex >= items.length))) {
			throw new IllegalArgumentException("Illegal Selection: " + selectedIndex);
		}
		this.selectedIndex = selectedIndex;
		if(items != null) {
			label.setText(items[selectedIndex]);
			// Arrows are disabled at the ends: with three items, index 0 disables the left arrow
			// and index 2 the right.
			leftArrow.setEnabled(selectedIndex > 0);
			rightArrow.setEnabled(selectedIndex < items.length - 1);
		}
		else {
			label.setText("");
			leftArrow.setEnabled(false);
			rightArrow.setEnabled(false);
		}
	}

	public void setLabelPadding(int padding) {
		label.setPadding(padding);
	}

	public void setLabelColor(int color) {
		label.setColor(color);
	}

	public int getArrowsWidth() {
		return Math.round(leftArrow.getWidth() + rightArrow.getWidth());
	}

	public String[] getItems() {
		return items;
	}

	/**
	 * Always selects the first item. A null or empty array makes setSelectedIndex throw, after the
	 * field has already been set.
	 */
	public void setItems(String[] items) {
		this.items = items;
		setSelectedIndex(0);
	}

	@Override
	public void update() {
		// The label sits between the arrows, so the width is the sum of all three widths.
		setWidth(leftArrow.getWidth() + rightArrow.getWidth() + label.getPreferredWidth());
		setHeight(leftArrow.getHeight());
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		boolean handled = false;
		if(isVisible()) {
			handled |= leftArrow.processTouch(this.listener, touchX - getX(), touchY - getY(), down);
			// The right arrow sits at the far edge, so touches are shifted by width minus its
			// width into its own coordinates.
			handled |= rightArrow.processTouch(this.listener, touchX - getX() - (getWidth() - rightArrow.getWidth()), touchY - getY(), down);
			// SpinnerListener sets the flag during the arrow calls above. Passing the event on
			// here means the caller's listener sees the index already updated.
			if(selectionChanged) {
				selectionChanged = false;
				// This is the parameter listener, not the internal one given to the arrows.
				listener.onEvent(this);
			}
		}
		return handled;
	}

	@Override
	public void drawAt(Batch batch, float x, float y) {
		leftArrow.drawAt(batch, getX() + x, getY() + y);
		rightArrow.drawAt(batch, getX() + x + getWidth() - rightArrow.getWidth(), getY() + y);
		// The label starts just after the left arrow.
		label.drawAt(batch, getX() + x + leftArrow.getWidth(), getY() + y);
	}
}
