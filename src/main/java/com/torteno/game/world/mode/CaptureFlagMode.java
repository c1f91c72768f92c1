package com.torteno.game.world.mode;

import com.torteno.combat.unit.Unit;
import com.torteno.game.session.PlayerList;

/**
 * The side that captures the flag holder and keeps it for the hold time wins. Losing the holder
 * (it is destroyed or captured back) restarts the count for the next captor.
 */
public final strictfp class CaptureFlagMode extends GameMode {
	private Unit flagHolder;
	private float captureTime;

	/**
	 * The hold time starts at two minutes.
	 */
	public static CaptureFlagMode create() {
		CaptureFlagMode mode = new CaptureFlagMode();
		mode.setFactor(2.0f);
		return mode;
	}

	public Unit getFlagHolder() {
		return flagHolder;
	}

	public void setFlagHolder(Unit flagHolder) {
		this.flagHolder = flagHolder;
	}

	/**
	 * Game time at which the flag holder was last captured.
	 */
	public float getCaptureTime() {
		return captureTime;
	}

	public void setCaptureTime(float captureTime) {
		this.captureTime = captureTime;
	}

	/**
	 * Seconds the captor must keep the flag holder.
	 */
	public float getHoldTime() {
		return factor * 60.0f;
	}

	private boolean isHeld() {
		return flagHolder != null && flagHolder.getOwner() != null
				&& world.getTime() - captureTime >= getHoldTime();
	}

	@Override
	public boolean isOver() {
		return isHeld() || super.isOver();
	}

	@Override
	public PlayerList getWinners() {
		if (!isHeld()) {
			return super.getWinners();
		}
		PlayerList captor = new PlayerList();
		captor.add(flagHolder.getOwner());
		return getSides(captor);
	}
}
