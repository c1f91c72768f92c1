package com.torteno.panels;

import com.torteno.game.engine.control.Game;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.ui.Region;

/**
 * Base of the panels that show one selected unit. The order buttons of the subclasses come from
 * unitNameKeys and unitIcons, in the order attack, patrol, repair, auto-fire and hold fire, and
 * their values are the indexes into these arrays.
 */
public abstract class BasePanel extends OrderPanel {
   protected static final String[] unitNameKeys = new String[]{"Attack[i18n]: Attack", "Patrol[i18n]: Patrol", "Repair[i18n]: Repair", "AutoFire[i18n]: Auto", "HoldFire[i18n]: Hold"};
   /** The order icons stand side by side on the HUD page, 33 apart from x 1600 at y 1300. */
   protected static final Region[] unitIcons = new Region[unitNameKeys.length];
   /** The order buttons come first in a subclass's entries, so its cargo buttons start here. */
   protected final int entryOffset = unitNameKeys.length;
   private boolean active;

   protected BasePanel(Game game, Region... backgroundParts) {
      super(game, backgroundParts);
   }

   public boolean isActive() {
      return this.active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * Shows the unit's name and, for each terrain slot, whether the unit hurts units there (first
    * row) and whether they hurt it (second row); a slot no scenario type stands on stays empty.
    * A host of aircraft gets the auto group, a structure that holds units the rally group, and
    * any other unit the move group, enabled while it carries units.
    */
   public void update(Unit unit) {
      Hex hex = unit.getHex();
      EntityList types = this.game.getWorld().getScenario().getEntityTypes();
      for(int slot = 0; slot < terrainTypes.length; ++slot) {
         boolean used = false;
         for(int index = 0; index < types.size(); ++index) {
            used |= ((Hex)types.get(index)).getTerrain() == terrainTypes[slot] && ((Hex)types.get(index)).getDepth() == layers[slot];
         }

         this.firstMarkers[slot].setVisible(used && hex.averageDamageTo(terrainTypes[slot], layers[slot]) > 0);
         this.secondMarkers[slot].setVisible(used && hex.averageDamageFrom(terrainTypes[slot], layers[slot]) > 0);
      }

      this.updateControls(hex.getName(), hex.getReachable().containsDomain(Domain.AIR), unit.isSelected(), unit.isImpassable() && hex.hasSupply(), unit.isRallyPending(), unit.getChildren().size() > 0, unit.getRegion() != null);
   }

   static {
      for(int index = 0; index < unitIcons.length; ++index) {
         unitIcons[index] = new Region(1600 + index * 33, 1300, 32, 32);
      }
   }
}
