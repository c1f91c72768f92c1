package com.torteno.pathing;

/** Pairs a {@link HexDigit} with an enabled flag. */
public final strictfp class IdMarker
{
	/**
	 * The fields hold null and false until set. create sets both together.
	 */
	private HexDigit digit;
	private boolean enabled;
	
	public static IdMarker create(HexDigit digit, boolean enabled)
	{
		final IdMarker instance = new IdMarker();
		
		instance.setDigit(digit);
		instance.setEnabled(enabled);
		
		return instance;
	}
	
	/** @return the digit contained within the marker. */
	public HexDigit getDigit() { return this.digit; }
	/** @param digit the <code>HexDigit</code> used as the marker's identifier. */
	public void setDigit(HexDigit digit) { this.digit = digit; }
	
	/** @return whether the marker is enabled. */
	public boolean isEnabled() { return this.enabled; }
	/** @param enabled whether the marker is enabled. */
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
