/*
 * Lays out a statistics table inside a MessageDialog with three rows (units, damage, bases). Each
 * row has a caption, a player value, an enemy value and an icon at the right. The constructor
 * builds every widget once at fixed positions. updateStats then fills the value labels from a
 * Ratings object and slides each icon's region along the sheet by that row's level. Every value is
 * drawn as a black label placed one pixel right and down, plus a coloured label on top: yellow for
 * the player column, red for the enemy column.
 */
package com.torteno.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.util.Formatter;
import com.torteno.game.core.Assets;
import com.torteno.game.session.Ratings;
import com.torteno.ui.Alignment;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

public final class StatisticsScreen extends MessageDialog {
    /**
     * Six value pairs, each a black shadow and its coloured label. Both labels of a pair must
     * always be given the same text.
     */
    private Label playerUnitsDestroyedShadow;
    private Label playerUnitsDestroyed;
    private Label enemyUnitsDestroyedShadow;
    private Label enemyUnitsDestroyed;
    private Label playerDamageShadow;
    private Label playerDamage;
    private Label enemyDamageShadow;
    private Label enemyDamage;
    private Label playerBasesShadow;
    private Label playerBases;
    private Label enemyBasesShadow;
    private Label enemyBases;
    /**
     * Each icon gets its own Region instance, so moving one icon's region x in updateStats leaves
     * the other two unchanged.
     */
    private Image playerUnitsIcon;
    private Image playerDamageIcon;
    private Image playerBasesIcon;

    public StatisticsScreen() {
        super(new Region(967, 622, 540, 388));

        // Reused for each static caption. Each reassignment creates a new Label after the previous
        // one was added, so earlier captions stay in the group.
        Label label;

        // Read once, so all five captions make the same font and text choice.
        boolean localized = Assets.isLocalized();
        if (localized) {
            // When localized, a caption uses the default font with the extra flag and text from
            // translate. Otherwise it uses the Champa font and translateForLabelFont.
            label = new Label(Theme.getDefaultFont(), true);
        } else {
            label = new Label(Theme.getFontChampa());
        }
        label.setText(localized ? Localizer.translate("Player[i18n]: Player") : Localizer.translateForLabelFont("Player[i18n]: Player"));
        // The heading is centred in the same 75-pixel column at x 275 that the player values use
        // below it.
        label.setMaxWidth(75);
        label.setX(275);
        label.setY(58);
        label.setColor(0xFF808080);
        label.setAlignment(Alignment.CENTER);
        add(label);

        if (localized) {
            label = new Label(Theme.getDefaultFont(), true);
        } else {
            label = new Label(Theme.getFontChampa());
        }
        label.setText(localized ? Localizer.translate("Enemy[i18n]: Enemy") : Localizer.translateForLabelFont("Enemy[i18n]: Enemy"));
        label.setMaxWidth(75);
        // The enemy column starts 85 pixels right of the player column, at 360.
        label.setX(360);
        label.setY(58);
        label.setColor(0xFF808080);
        label.setAlignment(Alignment.CENTER);
        add(label);

        if (localized) {
            label = new Label(Theme.getDefaultFont(), true);
        } else {
            label = new Label(Theme.getFontChampa());
        }
        label.setText(localized ? Localizer.translate("UnitsDestroyedLost[i18n]: Units Destroyed/Lost") : Localizer.translateForLabelFont("UnitsDestroyedLost[i18n]: Units Destroyed/Lost"));
        // Row captions have no max width and start at x 59. The rows sit 32 pixels apart, at y 91,
        // 123 and 155.
        label.setX(59);
        label.setY(91);
        label.setColor(0xFFA0A0A0);
        add(label);

        // The shadow is one pixel right of and below its coloured label at 275,91, and is added
        // first so the coloured label sits over it.
        playerUnitsDestroyedShadow = new Label(Theme.getDefaultFont());
        playerUnitsDestroyedShadow.setMaxWidth(75);
        playerUnitsDestroyedShadow.setX(276);
        playerUnitsDestroyedShadow.setY(92);
        playerUnitsDestroyedShadow.setColor(0xFF000000);
        playerUnitsDestroyedShadow.setAlignment(Alignment.CENTER);
        add(playerUnitsDestroyedShadow);

        playerUnitsDestroyed = new Label(Theme.getDefaultFont());
        playerUnitsDestroyed.setMaxWidth(75);
        playerUnitsDestroyed.setX(275);
        playerUnitsDestroyed.setY(91);
        // Yellow marks the player column.
        playerUnitsDestroyed.setColor(0xFFFFE400);
        playerUnitsDestroyed.setAlignment(Alignment.CENTER);
        add(playerUnitsDestroyed);

        enemyUnitsDestroyedShadow = new Label(Theme.getDefaultFont());
        enemyUnitsDestroyedShadow.setMaxWidth(75);
        enemyUnitsDestroyedShadow.setX(361);
        enemyUnitsDestroyedShadow.setY(92);
        enemyUnitsDestroyedShadow.setColor(0xFF000000);
        enemyUnitsDestroyedShadow.setAlignment(Alignment.CENTER);
        add(enemyUnitsDestroyedShadow);

        enemyUnitsDestroyed = new Label(Theme.getDefaultFont());
        enemyUnitsDestroyed.setMaxWidth(75);
        enemyUnitsDestroyed.setX(360);
        enemyUnitsDestroyed.setY(91);
        // Red marks the enemy column; its shadow above follows the same one-pixel offset.
        enemyUnitsDestroyed.setColor(0xFFFF0000);
        enemyUnitsDestroyed.setAlignment(Alignment.CENTER);
        add(enemyUnitsDestroyed);

        if (localized) {
            label = new Label(Theme.getDefaultFont(), true);
        } else {
            label = new Label(Theme.getFontChampa());
        }
        // Damage row, 32 pixels below the units row. Its caption follows the same localized font
        // rule.
        label.setText(localized ? Localizer.translate("DamageInflicedSustained[i18n]: Damage Inflicted/Sustained") : Localizer.translateForLabelFont("DamageInflicedSustained[i18n]: Damage Inflicted/Sustained"));
        label.setX(59);
        label.setY(123);
        label.setColor(0xFFA0A0A0);
        add(label);

        playerDamageShadow = new Label(Theme.getDefaultFont());
        playerDamageShadow.setMaxWidth(75);
        playerDamageShadow.setX(276);
        playerDamageShadow.setY(124);
        playerDamageShadow.setColor(0xFF000000);
        playerDamageShadow.setAlignment(Alignment.CENTER);
        add(playerDamageShadow);

        playerDamage = new Label(Theme.getDefaultFont());
        playerDamage.setMaxWidth(75);
        playerDamage.setX(275);
        playerDamage.setY(123);
        playerDamage.setColor(0xFFFFE400);
        playerDamage.setAlignment(Alignment.CENTER);
        add(playerDamage);

        enemyDamageShadow = new Label(Theme.getDefaultFont());
        enemyDamageShadow.setMaxWidth(75);
        enemyDamageShadow.setX(361);
        enemyDamageShadow.setY(124);
        enemyDamageShadow.setColor(0xFF000000);
        enemyDamageShadow.setAlignment(Alignment.CENTER);
        add(enemyDamageShadow);

        enemyDamage = new Label(Theme.getDefaultFont());
        enemyDamage.setMaxWidth(75);
        enemyDamage.setX(360);
        enemyDamage.setY(123);
        enemyDamage.setColor(0xFFFF0000);
        enemyDamage.setAlignment(Alignment.CENTER);
        add(enemyDamage);

        if (localized) {
            label = new Label(Theme.getDefaultFont(), true);
        } else {
            label = new Label(Theme.getFontChampa());
        }
        // Bases row, 32 pixels below the damage row.
        label.setText(localized ? Localizer.translate("BasesCapturedLost[i18n]: Bases Captured/Lost") : Localizer.translateForLabelFont("BasesCapturedLost[i18n]: Bases Captured/Lost"));
        label.setX(59);
        label.setY(155);
        label.setColor(0xFFA0A0A0);
        add(label);

        playerBasesShadow = new Label(Theme.getDefaultFont());
        playerBasesShadow.setMaxWidth(75);
        playerBasesShadow.setX(276);
        playerBasesShadow.setY(156);
        playerBasesShadow.setColor(0xFF000000);
        playerBasesShadow.setAlignment(Alignment.CENTER);
        add(playerBasesShadow);

        playerBases = new Label(Theme.getDefaultFont());
        playerBases.setMaxWidth(75);
        playerBases.setX(275);
        playerBases.setY(155);
        playerBases.setColor(0xFFFFE400);
        playerBases.setAlignment(Alignment.CENTER);
        add(playerBases);

        enemyBasesShadow = new Label(Theme.getDefaultFont());
        enemyBasesShadow.setMaxWidth(75);
        enemyBasesShadow.setX(361);
        enemyBasesShadow.setY(156);
        enemyBasesShadow.setColor(0xFF000000);
        enemyBasesShadow.setAlignment(Alignment.CENTER);
        add(enemyBasesShadow);

        enemyBases = new Label(Theme.getDefaultFont());
        enemyBases.setMaxWidth(75);
        enemyBases.setX(360);
        enemyBases.setY(155);
        enemyBases.setColor(0xFFFF0000);
        enemyBases.setAlignment(Alignment.CENTER);
        add(enemyBases);

        // Icons start at sheet x 256, the level-0 position. Each icon's y sits 3 pixels above its
        // row's labels: 88, 120 and 152 against 91, 123 and 155.
        playerUnitsIcon = new Image(new Region(256, 912, 22, 20));
        playerUnitsIcon.setX(461);
        playerUnitsIcon.setY(88);
        add(playerUnitsIcon);

        playerDamageIcon = new Image(new Region(256, 912, 22, 20));
        playerDamageIcon.setX(461);
        playerDamageIcon.setY(120);
        add(playerDamageIcon);

        playerBasesIcon = new Image(new Region(256, 912, 22, 20));
        playerBasesIcon.setX(461);
        playerBasesIcon.setY(152);
        add(playerBasesIcon);

        // Runs once every static widget has been added.
        update();
    }

    /**
     * Player column shows what the player did (getUnitsKilled, getDamageDealt, getBasesCaptured)
     * and enemy column what it suffered. Damage goes through Formatter, counts through
     * String.valueOf. Each shadow and its coloured label get identical text.
     */
    public void updateStats(Ratings ratings) {
        // Each getter is read twice, once for the shadow and once for the coloured label.
        playerUnitsDestroyedShadow.setText(String.valueOf(ratings.getUnitsKilled()));
        playerUnitsDestroyed.setText(String.valueOf(ratings.getUnitsKilled()));
        enemyUnitsDestroyedShadow.setText(String.valueOf(ratings.getUnitsLost()));
        enemyUnitsDestroyed.setText(String.valueOf(ratings.getUnitsLost()));
        playerDamageShadow.setText(Formatter.format(ratings.getDamageDealt()));
        playerDamage.setText(Formatter.format(ratings.getDamageDealt()));
        enemyDamageShadow.setText(Formatter.format(ratings.getDamageTaken()));
        enemyDamage.setText(Formatter.format(ratings.getDamageTaken()));
        playerBasesShadow.setText(String.valueOf(ratings.getBasesCaptured()));
        playerBases.setText(String.valueOf(ratings.getBasesCaptured()));
        enemyBasesShadow.setText(String.valueOf(ratings.getBasesLost()));
        enemyBases.setText(String.valueOf(ratings.getBasesLost()));

        // Each level selects the next 23-pixel-wide icon in the sheet.
        playerUnitsIcon.getRegion().x = 256 + ratings.getUnitsLevel() * 23;
        // Example: damage level 2 gives x = 256 + 2 * 23 = 302, and level 0 keeps 256. Icons are
        // 22 wide, so each step of 23 lands one pixel past the previous icon.
        playerDamageIcon.getRegion().x = 256 + ratings.getDamageLevel() * 23;
        playerBasesIcon.getRegion().x = 256 + ratings.getBasesLevel() * 23;

        // Runs after every text and region change above.
        update();
    }
}
