package com.torteno.game.session;

/**
 * Three pairs of ratings, each giving a level from 0 to 3.
 */
public final strictfp class Ratings
{
    /**
     * Current value.
     */
    private int value;

    /**
     * Maximum value.
     */
    private int maxValue;

    /**
     * Current attack.
     */
    private int attack;

    /**
     * Maximum attack.
     */
    private int attackMax;

    /**
     * Current defense.
     */
    private int defense;

    /**
     * Maximum defense.
     */
    private int defenseMax;

    /**
     * Initializes new instance of Ratings class.
     */
    public Ratings() {}

    /**
     * Sets the current value.
     *
     * @param value Current value.
     */
    public final void setValue(int value) {
        this.value = value;
    }

    /**
     * Gets the current value.
     *
     * @return Current value.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Gets the maximum value.
     *
     * @return Maximum value.
     */
    public final int getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the maximum value.
     *
     * @param maxValue Maximum value.
     */
    public final void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Gets the level of value.
     *
     * @return 3 * maxValue / (2 * value), capped at 3; 3 if value is zero.
     */
    public final int getValueLevel() {
        // The level stays within 0 to 3 only for non-negative inputs. A negative value gives a
        // level below zero, since only the upper end is capped. 3 * maxValue overflows int once
        // maxValue exceeds 715,827,882.
        int indicator;

        // Avoid division by zero; zero value gives the top level.
        if (value == 0) {
            indicator = 3;
        }
        else {
            // This is integer division, so the level falls as value grows. With maxValue 100,
            // value 50 gives 3, 75 gives 2, 100 gives 1, and anything above 150 gives 0.
            int hp = 3 * maxValue / (2 * value);

            // Cap at three.
            indicator = (hp > 3) ? 3 : hp;
        }

        return indicator;
    }

    /**
     * Gets the maximum attack.
     *
     * @return Maximum attack.
     */
    public final int getAttackMax() {
        return attackMax;
    }

    /**
     * Sets the maximum attack.
     *
     * @param max Maximum attack.
     */
    public final void setAttackMax(int max) {
        this.attackMax = max;
    }

    /**
     * Gets the current attack.
     *
     * @return Current attack.
     */
    public final int getAttack() {
        return attack;
    }

    /**
     * Sets the current attack.
     *
     * @param attack Current attack.
     */
    public final void setAttack(int attack) {
        this.attack = attack;
    }

    /**
     * Gets the maximum defense.
     *
     * @return Maximum defense.
     */
    public final int getDefenseMax() {
        return defenseMax;
    }

    /**
     * Sets the maximum defense.
     *
     * @param max Maximum defense.
     */
    public final void setDefenseMax(int max) {
        this.defenseMax = max;
    }

    /**
     * Gets the level of attack.
     *
     * @return 3 * attackMax / (2 * attack), capped at 3; 3 if attack is zero.
     */
    public final int getAttackLevel() {
        int indicator;

        // Avoid division by zero; zero attack gives the top level.
        if (attack == 0) {
            indicator = 3;
        }
        else {
            // Uses the same formula as the value level. With attackMax 30, attack 10 gives 4,
            // which is capped to 3, and attack 20 gives 2.
            int ammoLeft = 3 * attackMax / (2 * attack);

            // Cap at three.
            indicator = (ammoLeft > 3) ? 3 : ammoLeft;
        }

        return indicator;
    }

    /**
     * Sets the current defense.
     *
     * @param defense Current defense.
     */
    public final void setDefense(int defense) {
        this.defense = defense;
    }

    /**
     * Gets the current defense.
     *
     * @return Current defense.
     */
    public final int getDefense() {
        return defense;
    }

    /**
     * Gets the level of defense.
     *
     * @return 3 * defenseMax / (2 * defense), capped at 3; 3 if defense is
     *         zero.
     */
    public final int getDefenseLevel() {
        int indicator;

        // Avoid division by zero; zero defense gives the top level.
        if (defense == 0) {
            indicator = 3;
        }
        else {
            // Uses the same formula, with the factor of two applied to defense, which yields the
            // same product. For defenseMax 40 and defense 60, 120 / 120 gives 1.
            int hp = 3 * defenseMax / (defense * 2);

            // Cap at three.
            indicator = (hp > 3) ? 3 : hp;
        }

        return indicator;
    }
}
