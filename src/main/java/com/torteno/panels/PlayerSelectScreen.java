package com.torteno.panels;

import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.ui.Image;
import com.torteno.ui.Region;

public final class PlayerSelectScreen extends MessageDialog {
    public PlayerSelectScreen() {
        super(new Region(1508, 709, 540, 388));
    }

    public void showPlayers(PlayerList players) {
        // First player is the default player. If several players are HUMAN-controlled, the last one
        // found wins.
        Player player = (Player) players.get(0);
        for (int i = 0; i < players.size(); i++) {
            if (((Player) players.get(i)).getController() == PlayerType.HUMAN) {
                player = (Player) players.get(i);
            }
        }
        boolean added;

        // Enemies go on the right, the player and allies on the left, at most four each in a 2x2 grid.
        int friendCount = 0;
        int enemyCount = 0;
        for (int i = 0; i < players.size(); i++) {
            added = false;

            Player other = (Player) players.get(i);

            Image image = new Image(Theme.getLevelIcon(other.getTemplate()));

            // Only players the chosen player can target count as enemies. The player itself and
            // everyone else go on the friendly side.
            if (other != player && other.isValidTarget(player)) {
                if (enemyCount < 4) {
                    // Cells are 79 wide and 78 high. The fourth enemy (count 3) lands at x 424, y
                    // 126.
                    image.setX(345 + (enemyCount % 2) * 79);
                    image.setY(48 + (enemyCount / 2) * 78);
                    added = true;
                    enemyCount++;
                }
            } else {
                if (friendCount < 4) {
                    image.setX(50 + (friendCount % 2) * 79);
                    image.setY(48 + (friendCount / 2) * 78);
                    added = true;
                    friendCount++;
                }
            }

            // Players beyond four on either side get no image.
            if (added) {
                add(image);
            }
        }

        update();
    }

    /**
     * A unit still being built takes no order; a built one can be sent to move and attack.
     */
    public static boolean canAttack(Unit unit) {
        return unit.isBuilt();
    }

    /**
     * The order buttons show the order a unit is in as disabled, so patrol, repair and auto-fire
     * are offered only to a built unit in another order.
     */
    public static boolean canPatrol(Unit unit) {
        return unit.isBuilt() && unit.getMode() != UnitOrder.PATROL;
    }

    /**
     * Repair sends a damaged unit to a friend that takes it in; a docked unit is already repaired
     * where it is.
     */
    public static boolean canRepair(Unit unit) {
        return unit.isBuilt() && unit.getMode() != UnitOrder.REPAIR && unit.getPosition().getSource() == null
                && unit.getStrength() < unit.getHex().getMaxStrength();
    }

    public static boolean canAutoFire(Unit unit) {
        return unit.isBuilt() && unit.getMode() != UnitOrder.AUTO;
    }

    /**
     * Hold drops the unit's order, move and attack, so it is offered while the unit has one.
     */
    public static boolean canHoldFire(Unit unit) {
        return unit.getMode() != UnitOrder.DIRECT || unit.isMoving() || unit.isAttacking();
    }
}
