package com.torteno.game.session;

/**
 * Three pairs of counts of a player's match: units, damage and bases, each pair giving a level
 * from 0 to 3.
 */
public final strictfp class Ratings
{
    /**
     * Units lost.
     */
    private int unitsLost;

    /**
     * Units destroyed.
     */
    private int unitsKilled;

    /**
     * Damage taken.
     */
    private int damageTaken;

    /**
     * Damage dealt.
     */
    private int damageDealt;

    /**
     * Bases lost.
     */
    private int basesLost;

    /**
     * Bases captured.
     */
    private int basesCaptured;

    /**
     * Initializes new instance of Ratings class.
     */
    public Ratings() {}

    /**
     * Sets the units lost.
     *
     * @param unitsLost Units lost.
     */
    public final void setUnitsLost(int unitsLost) {
        this.unitsLost = unitsLost;
    }

    /**
     * Gets the units lost.
     *
     * @return Units lost.
     */
    public final int getUnitsLost() {
        return unitsLost;
    }

    /**
     * Gets the units destroyed.
     *
     * @return Units destroyed.
     */
    public final int getUnitsKilled() {
        return unitsKilled;
    }

    /**
     * Sets the units destroyed.
     *
     * @param unitsKilled Units destroyed.
     */
    public final void setUnitsKilled(int unitsKilled) {
        this.unitsKilled = unitsKilled;
    }

    /**
     * Gets the level of units.
     *
     * @return 3 * unitsKilled / (2 * unitsLost), capped at 3; 3 if unitsLost is zero.
     */
    public final int getUnitsLevel() {
        // The level stays within 0 to 3 only for non-negative inputs. A negative unitsLost gives
        // a level below zero, since only the upper end is capped. 3 * unitsKilled overflows int
        // once unitsKilled exceeds 715,827,882.
        int indicator;

        // Avoid division by zero; zero unitsLost gives the top level.
        if (unitsLost == 0) {
            indicator = 3;
        }
        else {
            // This is integer division, so the level falls as unitsLost grows. With unitsKilled
            // 100, unitsLost 50 gives 3, 75 gives 2, 100 gives 1, and anything above 150 gives 0.
            int level = 3 * unitsKilled / (2 * unitsLost);

            // Cap at three.
            indicator = (level > 3) ? 3 : level;
        }

        return indicator;
    }

    /**
     * Gets the damage dealt.
     *
     * @return Damage dealt.
     */
    public final int getDamageDealt() {
        return damageDealt;
    }

    /**
     * Sets the damage dealt.
     *
     * @param damageDealt Damage dealt.
     */
    public final void setDamageDealt(int damageDealt) {
        this.damageDealt = damageDealt;
    }

    /**
     * Gets the damage taken.
     *
     * @return Damage taken.
     */
    public final int getDamageTaken() {
        return damageTaken;
    }

    /**
     * Sets the damage taken.
     *
     * @param damageTaken Damage taken.
     */
    public final void setDamageTaken(int damageTaken) {
        this.damageTaken = damageTaken;
    }

    /**
     * Gets the bases captured.
     *
     * @return Bases captured.
     */
    public final int getBasesCaptured() {
        return basesCaptured;
    }

    /**
     * Sets the bases captured.
     *
     * @param basesCaptured Bases captured.
     */
    public final void setBasesCaptured(int basesCaptured) {
        this.basesCaptured = basesCaptured;
    }

    /**
     * Gets the level of damage.
     *
     * @return 3 * damageDealt / (2 * damageTaken), capped at 3; 3 if damageTaken is zero.
     */
    public final int getDamageLevel() {
        int indicator;

        // Avoid division by zero; zero damageTaken gives the top level.
        if (damageTaken == 0) {
            indicator = 3;
        }
        else {
            // Uses the same formula as the units level. With damageDealt 30, damageTaken 10 gives
            // 4, which is capped to 3, and damageTaken 20 gives 2.
            int level = 3 * damageDealt / (2 * damageTaken);

            // Cap at three.
            indicator = (level > 3) ? 3 : level;
        }

        return indicator;
    }

    /**
     * Sets the bases lost.
     *
     * @param basesLost Bases lost.
     */
    public final void setBasesLost(int basesLost) {
        this.basesLost = basesLost;
    }

    /**
     * Gets the bases lost.
     *
     * @return Bases lost.
     */
    public final int getBasesLost() {
        return basesLost;
    }

    /**
     * Gets the level of bases.
     *
     * @return 3 * basesCaptured / (2 * basesLost), capped at 3; 3 if basesLost is
     *         zero.
     */
    public final int getBasesLevel() {
        int indicator;

        // Avoid division by zero; zero basesLost gives the top level.
        if (basesLost == 0) {
            indicator = 3;
        }
        else {
            // Uses the same formula, with the factor of two applied to basesLost, which yields the
            // same product. For basesCaptured 40 and basesLost 60, 120 / 120 gives 1.
            int level = 3 * basesCaptured / (basesLost * 2);

            // Cap at three.
            indicator = (level > 3) ? 3 : level;
        }

        return indicator;
    }
}
