package com.torteno.game.session;

/**
 * Possible AI difficulty levels.
 */
public enum Difficulty
{
    /**
     * toString returns the label, so lists and prints show it. valueOf still takes the constant
     * name, and the EASY label differs from its name.
     */
    EASY("Casual[i18n]: Casual"),
    NORMAL("Normal[i18n]: Normal"),
    HARD("Hard[i18n]: Hard"),
    EXTREME("Extreme[i18n]: Extreme");

    /**
     * Human readable name of AI difficulty.
     */
    private String label;

    /**
     * Initializes new instance of Difficulty enum.
     *
     * @param label Human readable name of AI difficulty.
     */
    Difficulty(String label) {
        this.label = label;
    }

    /**
     * Gets the human readable name of AI difficulty.
     *
     * @return Human readable name of AI difficulty.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Builds a human readable name of AI difficulty.
     *
     * @return Human readable name of AI difficulty.
     */
    @Override
    public final String toString() {
        return label;
    }
}
