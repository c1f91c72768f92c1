/*
 * Builds a side panel for unit orders: background strips stacked from the top, a header with a
 * title and a button, two rows of terrain markers, and groups for the split, auto, rally and move
 * orders. Subclasses build it through the constructor, then call updateControls to set the title
 * and choose which order group shows. The subclass type changes the layout: a UnitStatusPanel gets
 * only the split group, and a DeployPanel places its auto and rally groups higher. contains reads
 * the same group positions and visibility, so a press counts as a hit only where something is
 * drawn.
 */
package com.torteno.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.core.Assets;
import com.torteno.game.engine.control.Game;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Layer;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.Region;

public abstract class OrderPanel extends Group {
   /**
    * The first and second marker arrays take their length from this array, so its four entries
    * give four marker columns.
    */
   protected static final Domain[] terrainTypes = new Domain[]{Domain.GROUND, Domain.AIR, Domain.WATER, Domain.WATER};
   /**
    * Set in the static block at the end of the class; it is protected and is not read by the code
    * in this class.
    */
   protected static final Layer[] layers;
   protected Game game;
   /**
    * One atlas region per entity type in the scenario, in the order of the scenario's entity list;
    * filled here and exposed to subclasses.
    */
   protected final Region[] baseRegions;
   protected final Region[] lowerRegions;
   private Label titleLabel;
   /**
    * Two rows of markers, at y 50 and y 65, with one marker per terrainTypes entry in each row;
    * all start hidden.
    */
   protected Image[] firstMarkers;
   protected Image[] secondMarkers;
   private Group splitGroup;
   /**
    * False only for UnitStatusPanel. In that case the auto, rally and move fields stay null, and
    * updateControls and contains skip them.
    */
   private boolean hasOrderGroups;
   private Group autoGroup;
   private Image autoIndicator;
   private Group rallyGroup;
   private Image rallyIndicator;
   private Group moveGroup;
   private Button moveButton;

   protected OrderPanel(Game game, Region[] backgroundParts) {
      this.game = game;
      // In compact layout each label uses the default font and sits 4 px lower, and the order
      // captions use translate instead of translateStyled.
      boolean compact = Assets.isCompactLayout();
      EntityList units = game.getWorld().getScenario().getEntityTypes();
      this.baseRegions = new Region[units.size()];
      this.lowerRegions = new Region[units.size()];

      // Each entity type gets a 78x48 tile, and tiles are 79 px apart in the atlas; index 3, for
      // example, starts at x 237. The lower row at y 1150 begins one pixel below the end of the
      // base row (1101 + 48 = 1149).
      for(int index = 0; index < units.size(); ++index) {
         this.baseRegions[index] = new Region(index * 79, 1101, 78, 48);
         this.lowerRegions[index] = new Region(index * 79, 1150, 78, 48);
      }

      int offsetY = 0;

      // Each part is placed directly below the previous one by its region height, so offsetY ends
      // as the total height of the stack, which is where the header goes.
      for(int part = 0; part < backgroundParts.length; ++part) {
         Image partImage = new Image(backgroundParts[part]);
         partImage.setY(offsetY);
         this.add(partImage);
         offsetY += partImage.getRegion().height;
      }

      Image header = new Image(new Region(461, 810, 122, 74));
      header.setX(30.0F);
      header.setY(offsetY);
      this.add(header);
      Label title;
      if (compact) {
         title = new Label(Theme.getDefaultFont(), true);
      } else {
         title = new Label(Theme.getFontChampa());
      }

      this.titleLabel = title;
      title.setX(43.0F);
      title.setY(7 + (compact?4:0));
      title.setColor(-5197648);
      this.add(title);
      Button headerButton = new Button(new ButtonStyle(new int[]{613, 674, 735, 0}, new int[]{394, 394, 394, 394}, 60, 79));
      headerButton.setValue(Integer.valueOf(-10000));
      // At x 176 the button lies inside the header strip that contains accepts (y 0 to 82, x below
      // 240).
      headerButton.setX(176.0F);
      headerButton.setY(0.0F);
      this.add(headerButton);

      this.firstMarkers = new Image[terrainTypes.length];
      this.secondMarkers = new Image[terrainTypes.length];
      // Marker columns are 19 px apart from x 96: slot 0 is at 96 and slot 3 at 153.
      for(int slot = 0; slot < terrainTypes.length; ++slot) {
         int markerX = 96 + slot * 19;
         Image marker = new Image(new Region(0, 366, 12, 14));
         this.firstMarkers[slot] = marker;
         marker.setX(markerX);
         marker.setY(50.0F);
         this.add(marker);
         marker.setVisible(false);
         marker = new Image(new Region(0, 381, 12, 14));
         this.secondMarkers[slot] = marker;
         marker.setX(markerX);
         marker.setY(65.0F);
         this.add(marker);
         marker.setVisible(false);
      }

      // Every subclass gets the split group; its button sits at 12,13 inside the group, on top of
      // a backing image.
      this.splitGroup = new Group();
      this.splitGroup.setX(181.0F);
      this.splitGroup.setY(107.0F);
      this.add(this.splitGroup);
      this.splitGroup.add(new Image(new Region(823, 402, 91, 71)));
      Group splitContent = new Group();
      Image splitIcon = new Image(new Region(348, 911, 23, 21));
      splitIcon.setX(17.0F);
      splitIcon.setY(4.0F);
      splitContent.add(splitIcon);
      Label splitLabel;
      if (compact) {
         splitLabel = new Label(Theme.getDefaultFont(), true);
      } else {
         splitLabel = new Label(Theme.getFontChampa());
      }

      splitLabel.setX(0.0F);
      splitLabel.setY(23 + (compact?4:0));
      splitLabel.setColor(-805306368);
      splitLabel.setValue(compact?Localizer.translate("Split[i18n]: Split"):Localizer.translateStyled("Split[i18n]: Split"));
      splitLabel.setWrapWidth(57);
      splitLabel.setAlignment(Alignment.CENTER);
      splitContent.add(splitLabel);
      Button splitButton = new Button(new ButtonStyle(new int[]{193, 251, 309, 460}, new int[]{773, 773, 773, 885}, 57, 45), splitContent);
      splitButton.setValue(Integer.valueOf(11000));
      splitButton.setX(12.0F);
      splitButton.setY(13.0F);
      this.splitGroup.add(splitButton);
      // The auto and rally groups share one position and one backing image size; updateControls
      // shows at most one of them, or the move group instead.
      if (!(this instanceof UnitStatusPanel)) {
         this.hasOrderGroups = true;
         this.autoGroup = new Group();
         this.autoGroup.setX(181.0F);
         // A DeployPanel raises this group from y 214 to y 87.
         this.autoGroup.setY(this instanceof DeployPanel?87.0F:214.0F);
         this.add(this.autoGroup);
         this.autoGroup.add(new Image(new Region(915, 402, 91, 142)));
         Group autoContent = new Group();
         Image autoIcon = new Image(new Region(313, 887, 30, 21));
         autoIcon.setX(14.0F);
         autoIcon.setY(5.0F);
         autoContent.add(autoIcon);
         Label autoLabel;
         if (compact) {
            autoLabel = new Label(Theme.getDefaultFont(), true);
         } else {
            autoLabel = new Label(Theme.getFontChampa());
         }

         autoLabel.setX(0.0F);
         autoLabel.setY(26 + (compact?4:0));
         autoLabel.setColor(-805306368);
         autoLabel.setValue(compact?Localizer.translate("Auto[i18n]: Auto"):Localizer.translateStyled("Auto[i18n]: Auto"));
         autoLabel.setWrapWidth(57);
         autoLabel.setAlignment(Alignment.CENTER);
         autoContent.add(autoLabel);
         Button autoButton = new Button(new ButtonStyle(new int[]{193, 251, 309, 460}, new int[]{773, 773, 773, 885}, 57, 45), autoContent);
         autoButton.setValue(Integer.valueOf(10001));
         autoButton.setX(12.0F);
         autoButton.setY(29.0F);
         this.autoGroup.add(autoButton);
         this.autoIndicator = new Image(new Region(256, 887, 56, 20));
         this.autoIndicator.setX(13.0F);
         this.autoIndicator.setY(6.0F);
         this.autoGroup.add(this.autoIndicator);
         this.rallyGroup = new Group();
         this.rallyGroup.setX(181.0F);
         this.rallyGroup.setY(this instanceof DeployPanel?87.0F:214.0F);
         this.add(this.rallyGroup);
         this.rallyGroup.add(new Image(new Region(915, 402, 91, 142)));
         Group rallyContent = new Group();
         Image rallyIcon = new Image(new Region(367, 887, 22, 21));
         rallyIcon.setX(18.0F);
         rallyIcon.setY(4.0F);
         rallyContent.add(rallyIcon);
         Label rallyLabel;
         if (compact) {
            rallyLabel = new Label(Theme.getDefaultFont(), true);
         } else {
            rallyLabel = new Label(Theme.getFontChampa());
         }

         rallyLabel.setX(0.0F);
         rallyLabel.setY(26 + (compact?4:0));
         rallyLabel.setColor(-805306368);
         rallyLabel.setValue(compact?Localizer.translate("Rally[i18n]: Rally"):Localizer.translateStyled("Rally[i18n]: Rally"));
         rallyLabel.setWrapWidth(57);
         rallyLabel.setAlignment(Alignment.CENTER);
         rallyContent.add(rallyLabel);
         Button rallyButton = new Button(new ButtonStyle(new int[]{193, 251, 309, 460}, new int[]{773, 773, 773, 885}, 57, 45), rallyContent);
         rallyButton.setValue(Integer.valueOf(10002));
         rallyButton.setX(12.0F);
         rallyButton.setY(29.0F);
         this.rallyGroup.add(rallyButton);
         this.rallyIndicator = new Image(new Region(256, 887, 56, 20));
         this.rallyIndicator.setX(13.0F);
         this.rallyIndicator.setY(6.0F);
         this.rallyGroup.add(this.rallyIndicator);
         this.moveGroup = new Group();
         this.moveGroup.setX(181.0F);
         // The move group starts 71 px below the top of the auto group, so at 285 normally and at
         // 158 in a DeployPanel.
         this.moveGroup.setY(this.autoGroup.getY() + 71.0F);
         this.add(this.moveGroup);
         this.moveGroup.add(new Image(new Region(823, 402, 91, 71)));
         Group moveContent = new Group();
         Image moveIcon = new Image(new Region(345, 887, 21, 21));
         moveIcon.setX(19.0F);
         moveIcon.setY(5.0F);
         moveContent.add(moveIcon);
         Label moveLabel;
         if (compact) {
            moveLabel = new Label(Theme.getDefaultFont(), true);
         } else {
            moveLabel = new Label(Theme.getFontChampa());
         }

         moveLabel.setX(0.0F);
         moveLabel.setY(26 + (compact?4:0));
         moveLabel.setColor(-805306368);
         moveLabel.setValue(compact?Localizer.translate("Move[i18n]: Move"):Localizer.translateStyled("Move[i18n]: Move"));
         moveLabel.setWrapWidth(57);
         moveLabel.setAlignment(Alignment.CENTER);
         moveContent.add(moveLabel);
         this.moveButton = new Button(new ButtonStyle(new int[]{193, 251, 309, 460}, new int[]{773, 773, 773, 885}, 57, 45), moveContent);
         this.moveButton.setValue(Integer.valueOf(10000));
         // The coordinates repeat the offset inside the group: x 193 is the group's 181 plus 12,
         // and y adds 13 to the group's y, the same offset the split button has within its group.
         this.moveButton.setX(193.0F);
         this.moveButton.setY(this.moveGroup.getY() + 13.0F);
         this.add(this.moveButton);
      } else {
         this.hasOrderGroups = false;
      }

   }

   // Only the visible parts of the panel count as hit, not the empty area beside them.
   @Override
   public boolean contains(float x, float y) {
      // The tests run in this order: the left and top edges, a bottom edge 74 px above the panel's
      // height, the 192-wide main column, the header strip, then each visible order group's
      // vertical band with x below 268. For example, the relative point (220, 50) misses the main
      // column but lies in the header strip, so it is a hit. The point (250, 50) misses both, so
      // it is a hit only if a visible group's band covers y 50. Null groups are skipped.
      return x < this.getX()?false:(y < this.getY()?false:(y > this.getY() + this.getHeight() - 74.0F?false:(x < this.getX() + 192.0F?true:(y >= this.getY() + 0.0F && y <= this.getY() + 82.0F && x < this.getX() + 240.0F?true:(this.splitGroup.isVisible() && y >= this.getY() + this.splitGroup.getY() && y <= this.getY() + this.splitGroup.getY() + this.splitGroup.getHeight() && x < this.getX() + 268.0F?true:(this.moveGroup != null && this.moveGroup.isVisible() && y >= this.getY() + this.moveGroup.getY() && y <= this.getY() + this.moveGroup.getY() + this.moveGroup.getHeight() && x < this.getX() + 268.0F?true:(this.autoGroup != null && this.autoGroup.isVisible() && y >= this.getY() + this.autoGroup.getY() && y <= this.getY() + this.autoGroup.getY() + this.autoGroup.getHeight() && x < this.getX() + 268.0F?true:(this.rallyGroup != null && this.rallyGroup.isVisible() && y >= this.getY() + this.rallyGroup.getY() && y <= this.getY() + this.rallyGroup.getY() + this.rallyGroup.getHeight() && x < this.getX() + 268.0F))))))));
   }

   /**
    * Auto mode wins when autoMode and rallyMode are both true, and the move group shows when
    * neither is set. An indicator flag affects only the group being shown: with autoMode true and
    * autoActive false, the auto group appears with its indicator hidden. The title and split
    * visibility are set for every subclass.
    */
   protected void updateControls(String title, boolean autoMode, boolean autoActive, boolean rallyMode, boolean rallyActive, boolean moveEnabled, boolean splitVisible) {
      this.titleLabel.setValue(title);
      if (this.hasOrderGroups) {
         if (autoMode) {
            this.autoIndicator.setVisible(autoActive);
            this.autoGroup.setVisible(true);
            this.rallyGroup.setVisible(false);
            this.moveGroup.setVisible(false);
         } else if (rallyMode) {
            this.autoGroup.setVisible(false);
            this.rallyIndicator.setVisible(rallyActive);
            this.rallyGroup.setVisible(true);
            this.moveGroup.setVisible(false);
         } else {
            this.autoGroup.setVisible(false);
            this.rallyGroup.setVisible(false);
            this.moveGroup.setVisible(true);
         }

         // The enabled state is applied even while the move group is hidden.
         this.moveButton.setEnabled(moveEnabled);
         // The move button stands outside the move group, so it is shown and hidden with it here.
         this.moveButton.setVisible(this.moveGroup.isVisible());
      }

      this.splitGroup.setVisible(splitVisible);
   }

   static {
      // Runs once, when the class loads.
      layers = new Layer[]{Layer.BASE, Layer.UPPER, Layer.BASE, Layer.UNDER};
   }
}
