/*
 * Draws a bar with an all-units button and eight slot buttons, where slot i shows the player's
 * region i with its unit count, a terrain style and an icon. Each call to refresh reads the
 * regions again, restyles each slot and advances the highlight animation. selectAll, selectSlot
 * and deselectAll raise the chosen button and show its highlight. The slot selection is stored as
 * an index, -1 for none, and the all selection as a separate flag.
 */
package com.torteno.panels;

import com.torteno.game.core.DebugFlags;
import com.torteno.game.config.GameSettings;
import com.torteno.game.engine.control.Game;
import com.torteno.game.session.RegionList;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Unit;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

public final class UnitSelectionPanel extends Group {
   private final ButtonStyle emptySlotStyle = new ButtonStyle(new int[]{452, 452, 452, -1}, new int[]{0, 71, 142, -1}, 58, 70);
   /**
    * refresh indexes this array by Domain ordinal and maps AMPHIBIAN to index 1, so every other
    * domain it meets must have ordinal 0 to 2.
    */
   private final ButtonStyle[] domainStyles = new ButtonStyle[]{
      new ButtonStyle(new int[]{275, 275, 275, -1}, new int[]{0, 71, 142, -1}, 58, 70),
      new ButtonStyle(new int[]{334, 334, 334, -1}, new int[]{0, 71, 142, -1}, 58, 70),
      new ButtonStyle(new int[]{393, 393, 393, -1}, new int[]{0, 71, 142, -1}, 58, 70)
   };
   private Game game;
   private boolean allSelected;
   private int selectedSlot;
   private Button allButton;
   private Image allHighlight;
   private Button[] slotButtons;
   /**
    * Holds the region of each slot's icon image, so that refresh can shift its atlas x in place.
    */
   private Region[] slotIcons;
   private Image[] slotHighlights;
   private Label[] countLabels;
   /**
    * The last count written to each label. It starts at -1, so the first nonzero count always sets
    * the text, and later writes happen only when the count changes.
    */
   private int[] shownCounts;

   public UnitSelectionPanel(Game game) {
      this.game = game;
      this.allSelected = false;
      this.selectedSlot = -1;
      this.allButton = new Button(new ButtonStyle(new int[]{625, 625, 625, -1}, new int[]{604, 669, 734, -1}, 64, 64));
      this.allButton.setValue(Integer.valueOf(-1));
      this.allButton.setX(0.0F);
      this.allButton.setY(8.0F);
      this.allHighlight = new Image(new Region(711, 0, 58, 58));
      this.allHighlight.setX(3.0F);
      this.allHighlight.setY(3.0F);
      this.allHighlight.setVisible(false);
      Group allContent = new Group();
      allContent.add(this.allHighlight);
      this.allButton.setContent(allContent);
      this.add(this.allButton);
      this.slotButtons = new Button[8];
      this.slotIcons = new Region[this.slotButtons.length];
      this.slotHighlights = new Image[this.slotButtons.length];
      this.countLabels = new Label[this.slotButtons.length];
      this.shownCounts = new int[this.slotButtons.length];

      for(int slot = 0; slot < this.slotButtons.length; ++slot) {
         Button slotButton = new Button(this.emptySlotStyle);
         slotButton.setValue(Integer.valueOf(slot));
         // Slots are 60 px apart from x 63: slot 0 is at 63 and slot 7 at 483.
         slotButton.setX(63 + slot * 60);
         slotButton.setY(11.0F);
         Group slotContent = new Group();
         Image highlight = new Image(new Region(711, 0, 58, 58));
         this.slotHighlights[slot] = highlight;
         highlight.setX(0.0F);
         highlight.setY(0.0F);
         highlight.setVisible(false);
         slotContent.add(highlight);
         Image icon = new Image(new Region(0, 400, 32, 32));
         this.slotIcons[slot] = icon.getRegion();
         icon.setX(13.0F);
         icon.setY(12.0F);
         slotContent.add(icon);
         Label countLabel = new Label(Theme.getFontDungeonOutline());
         this.countLabels[slot] = countLabel;
         this.shownCounts[slot] = -1;
         countLabel.setX(0.0F);
         countLabel.setY(31.0F);
         countLabel.setWrapWidth(50);
         countLabel.setAlignment(Alignment.RIGHT);
         countLabel.setColor(-65792);
         slotContent.add(countLabel);
         slotButton.setContent(slotContent);
         this.add(slotButton);
         this.slotButtons[slot] = slotButton;
      }

      this.update();
   }

   /**
    * Lowers the all button to y 8 and also clears the slot selection.
    */
   public final void deselectAll() {
      this.allSelected = false;
      this.allButton.setY(8.0F);
      this.allHighlight.setVisible(false);
      this.selectSlot(-1);
   }

   /**
    * Raises the all button 8 px and leaves any slot selection in place, though refresh then
    * animates only the all highlight.
    */
   public final void selectAll() {
      this.allSelected = true;
      this.allButton.setY(0.0F);
      this.allHighlight.setVisible(true);
   }

   /**
    * Raises the chosen slot from y 11 to y 3 and lowers all the others. An index outside 0 to 7,
    * such as -1, leaves every slot lowered and is stored as given.
    */
   public final void selectSlot(int selectedSlot) {
      for(int slot = 0; slot < this.slotButtons.length; ++slot) {
         Button slotButton = this.slotButtons[slot];
         if (slot == selectedSlot) {
            slotButton.setY(3.0F);
            this.slotHighlights[slot].setVisible(true);
         } else {
            slotButton.setY(11.0F);
            this.slotHighlights[slot].setVisible(false);
         }
      }

      this.selectedSlot = selectedSlot;
   }

   public final int getSelectedIndex() {
      return this.selectedSlot;
   }

   /**
    * True when the point, in the parent's coordinates, lies on the visible bar, so the map screen
    * leaves a press there to the bar.
    */
   public final boolean hitGroup(int x, int y) {
      return this.isVisible() && this.contains(x, y);
   }

   public final void refresh() {
      // The all button hides only when the debug flag is on and the show-all setting is off.
      this.allButton.setVisible(!DebugFlags.isEnabled() || GameSettings.isShowAllUnits());
      RegionList regions = this.game.getPlayer().getRegions();

      for(int slot = 0; slot < this.slotButtons.length; ++slot) {
         com.torteno.game.session.Region region = regions.getRegion(slot);
         int count = region.getUnits().size();
         Region icon = this.slotIcons[slot];
         // For an empty region shownCounts keeps its old value, so if the same count returns later
         // the label text is not written again.
         if (count == 0) {
            icon.x = 0;
            this.slotButtons[slot].setStyle(this.emptySlotStyle);
            this.countLabels[slot].setVisible(false);
         } else {
            // The icon's x steps 33 px per region index, so index 2 gives x 99.
            icon.x = (region.getIndex() + 1) * 33;
            // The style follows the terrain of the hex under the region's first unit.
            Domain domain = region.getUnits().get(0).getHex().getTerrain();
            int styleIndex = domain == Domain.AMPHIBIAN?1:domain.ordinal();
            this.slotButtons[slot].setStyle(this.domainStyles[styleIndex]);
            if (this.shownCounts[slot] != count) {
               this.shownCounts[slot] = count;
               this.countLabels[slot].setValue(String.valueOf(count));
            }

            this.countLabels[slot].setVisible(true);
         }
      }

      // Cycles the active highlight through four animation frames.
      if (this.allSelected) {
         // The frame is (milliseconds / 100) mod 4, so each frame lasts 100 ms, with atlas y at
         // 604, 663, 722 or 781. The all highlight takes precedence over a selected slot.
         this.allHighlight.getRegion().y = (int)(604L + System.currentTimeMillis() / 100L % 4L * 59L);
      } else if (this.selectedSlot >= 0) {
         this.slotHighlights[this.selectedSlot].getRegion().y = (int)(604L + System.currentTimeMillis() / 100L % 4L * 59L);
      }

   }
}
