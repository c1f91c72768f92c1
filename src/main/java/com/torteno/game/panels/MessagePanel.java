package com.torteno.game.panels;

import com.torteno.panels.OptionDialog;
import com.torteno.ui.Image;
import com.torteno.ui.Region;

/**
 * A dialog without options that tells what is going on, with a bar of how far it has come.
 */
public class MessagePanel extends OptionDialog {
    /** The progress bar's 25 steps, each 80 x 48, lie side by side from (0, 1248). */
    private static final int STEPS = 25;

    private final Image progressBar;

    public MessagePanel(String title) {
        this(title, false);
    }

    public MessagePanel(String title, boolean extraHeight) {
        super(title, extraHeight);
        progressBar = new Image(new Region(0, 1248, 80, 48));
        progressBar.setX(212);
        progressBar.setY(270);
        add(progressBar);
        update();
    }

    public void setText(String text) {
        setDescription(text);
    }

    /**
     * From 0 to 1.
     */
    public void setProgress(float progress) {
        int step = Math.round(Math.max(0.0f, Math.min(1.0f, progress)) * (STEPS - 1));
        progressBar.setRegion(new Region(step * 81, 1248, 80, 48));
    }
}
