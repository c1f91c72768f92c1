/*
 * Shows a tutorial dialogue as a sized text box, with a Next button on the final line, plus a
 * pointer image that bobs over a target point. A DialogueController steps through the script, and
 * its listener calls layout on each line change. layout fills and sizes the box, and
 * positionContent then places it inside the bubble using the line's placement string. Touches
 * reach processTouch together with a listener that advances the dialogue. When there is no current
 * line, the bubble hides itself.
 */
package com.torteno.panels;

import com.toolkit.base.content.text.Localizer;
import com.toolkit.base.content.dialogue.DialogueController;
import com.toolkit.base.content.dialogue.DialogueLine;
import com.toolkit.base.content.dialogue.DialogueScript;
import com.torteno.ui.Alignment;
import com.torteno.ui.Batch;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Font;
import com.torteno.ui.Group;
import com.torteno.ui.Image;
import com.torteno.ui.Label;
import com.torteno.ui.NinePatchPanel;
import com.torteno.ui.NinePatchSkin;
import com.torteno.ui.Region;
import com.torteno.ui.WidgetListener;

public final class TutorialBubble extends Group {
   /**
    * Package-private so that BubbleNextListener can advance it; it is null only after the
    * no-argument constructor.
    */
   DialogueController dialogue;
   private Image pointer;
   private WidgetListener clickListener;
   /**
    * The pointer's resting y. drawAt adds bobOffset to it each frame, so the pointer's own y
    * includes the bob and must not be used as the base.
    */
   private float baseY;
   /**
    * Kept between -10 and 0; bobbingDown says whether the offset is moving toward -10.
    */
   private float bobOffset;
   private boolean bobbingDown;
   private long lastFrameTime;
   private Group contentGroup;
   private NinePatchPanel textBlock;
   private Label textLabel;
   private Button nextButton;

   /**
    * With no dialogue the bubble stays hidden, and handleTouch, complete and the id getters do
    * nothing.
    */
   public TutorialBubble() {
      this.dialogue = null;
      this.setVisible(false);
   }

   public TutorialBubble(String[][] script, Font font, NinePatchSkin skin, ButtonStyle nextStyle, Region pointerRegion) {
      this.dialogue = new DialogueController(new DialogueScript(script));
      this.pointer = new Image(pointerRegion);
      this.pointer.update();
      this.baseY = 0.0F;
      this.bobOffset = 0.0F;
      this.bobbingDown = true;
      // Seeds the clock, so the first bob step measures the time since construction.
      this.lastFrameTime = System.nanoTime();
      this.add(this.pointer);
      this.pointer.setVisible(false);
      this.contentGroup = new Group();
      this.add(this.contentGroup);
      this.textBlock = new NinePatchPanel(skin);
      this.contentGroup.add(this.textBlock);
      this.textLabel = new Label(font);
      this.textLabel.setColor(-14671840);
      this.contentGroup.add(this.textLabel);
      Label nextLabel = new Label(font);
      nextLabel.setX(17.0F);
      nextLabel.setY(39.0F);
      nextLabel.setColor(-14671840);
      nextLabel.setValue(Localizer.translate("Next[i18n]: Next"));
      nextLabel.setWrapWidth(nextStyle.width);
      nextLabel.setAlignment(Alignment.CENTER);
      this.nextButton = new Button(nextStyle, nextLabel);
      this.nextButton.setValue(Integer.valueOf(0));
      this.contentGroup.add(this.nextButton);
      // The listener is registered before the first layout, so every line change the controller
      // reports later leads to a new layout.
      this.dialogue.setListener(new BubbleLayoutListener(this));
      this.clickListener = new BubbleNextListener(this);
      // Lays out the first line, or hides the bubble if the script has no current line.
      this.layout();
   }

   /**
    * Only the box position depends on the bubble's size, so a new position is enough and no new
    * layout is needed.
    */
   public final void resize(int width, int height) {
      this.setWidth(width);
      this.setHeight(height);
      this.positionContent();
   }

   /**
    * True while a script has a current line.
    */
   public final boolean isRunning() {
      return this.dialogue != null && this.dialogue.getCurrentLine() != null;
   }

   /**
    * Uses the same test as layout: the Next button shows exactly when this returns true.
    */
   public final boolean isFinal() {
      DialogueLine line = null;
      if (this.dialogue != null) {
         line = this.dialogue.getCurrentLine();
      }

      return line != null && line.getNext() == null;
   }

   public final String currentId() {
      String id = null;
      if (this.dialogue != null) {
         DialogueLine line = this.dialogue.getCurrentLine();
         if (line != null) {
            id = line.getId();
         }
      }

      return id;
   }

   public final void handleTouch(float x, float y, boolean pressed) {
      if (this.dialogue != null) {
         this.processTouch(this.clickListener, x, y, pressed);
      }

   }

   public final void complete(String step) {
      if (this.dialogue != null) {
         this.dialogue.jumpTo(step);
      }

   }

   public final void moveTo(int x, int y) {
      this.pointer.setVisible(true);
      // The check compares against baseY because the pointer's drawn y includes the bob. With a
      // 20x30 pointer and a target of (100, 200), the pointer goes to (90, 170). An unchanged
      // target leaves the animation running.
      if (this.pointer.getX() != x - this.pointer.getWidth() / 2.0F || this.baseY != y - this.pointer.getHeight()) {
         this.pointer.setX(x - this.pointer.getWidth() / 2.0F);
         this.pointer.setY(y - this.pointer.getHeight());
         this.baseY = this.pointer.getY();
      }

   }

   public final void hidePointer() {
      this.pointer.setVisible(false);
   }

   final void layout() {
      DialogueLine line = null;
      if (this.dialogue != null) {
         line = this.dialogue.getCurrentLine();
      }

      if (line != null) {
         String text = Localizer.translate(line.getTextKey());
         this.textLabel.setValue(text);
         this.nextButton.setVisible(line.getNext() == null);
         this.textLabel.setWrapWidth(480);
         this.textLabel.setX(10.0F);
         this.textLabel.setY(10.0F);
         this.textLabel.update();
         int textHeight = (int)this.textLabel.getHeight();
         int blockHeight;
         // Take text 40 px high. With the button, the block is 40 + 10 + 28 = 78 and the box 88
         // tall, and the button's y is 10 + 40 - 30 = 20, with x at 496 minus the style width.
         // Without the button, the block is 40 + 10 - 3 = 47 and the box 57 tall.
         if (this.nextButton.isVisible()) {
            this.nextButton.setX(490 - this.nextButton.getStyle().width + 6);
            this.nextButton.setY(10 + textHeight - 30);
            blockHeight = textHeight + 10 + 28;
            this.textBlock.setHeight(10 + blockHeight);
         } else {
            blockHeight = textHeight + 10 - 3;
            this.textBlock.setHeight(10 + blockHeight);
         }

         this.textBlock.setWidth(500.0F);
         this.contentGroup.update();
         // The content group takes the box's size so that positionContent can anchor it.
         this.contentGroup.setWidth(this.textBlock.getWidth());
         this.contentGroup.setHeight(this.textBlock.getHeight());
         this.setVisible(true);
         this.positionContent();
      } else {
         this.setVisible(false);
      }
   }

   // The placement has the form horizontalAnchor:offsetX:verticalAnchor:offsetY.
   private void positionContent() {
      DialogueLine line = null;
      if (this.dialogue != null) {
         line = this.dialogue.getCurrentLine();
      }

      if (line != null) {
         float contentWidth = this.contentGroup.getWidth();
         float contentHeight = this.contentGroup.getHeight();
         // The placement must split into at least four parts, with integers in the second and
         // fourth, or the indexing or parseInt throws.
         String[] placement = line.getPlacement().split(":");
         int offsetX = Integer.parseInt(placement[1]);
         // L puts the left edge at offsetX, C centres the box, and R aligns its right edge; any
         // other anchor gives x 0 and ignores the offset. With a bubble 800 wide, content 500 wide
         // and anchor C with offset 0, x = (800 - 500) / 2 = 150.
         float x = placement[0].equals("L")?offsetX:(placement[0].equals("C")?offsetX + (this.getWidth() - contentWidth) / 2.0F:(placement[0].equals("R")?offsetX + (this.getWidth() - contentWidth):0.0F));
         int offsetY = Integer.parseInt(placement[3]);
         float y;
         // CT puts the box's top at the vertical middle and CB puts its bottom there; an unknown
         // anchor gives y 0. With height 600, content 88 tall, anchor B and offset -20, y = -20 +
         // 512 = 492.
         if (placement[2].equals("T")) {
            y = offsetY;
         } else if (placement[2].equals("C")) {
            y = offsetY + (this.getHeight() - contentHeight) / 2.0F;
         } else if (placement[2].equals("CT")) {
            y = offsetY + this.getHeight() / 2.0F;
         } else if (placement[2].equals("CB")) {
            y = offsetY + this.getHeight() / 2.0F - contentHeight;
         } else if (placement[2].equals("B")) {
            y = offsetY + (this.getHeight() - contentHeight);
         } else {
            y = 0.0F;
         }

         this.contentGroup.setX(x);
         this.contentGroup.setY(y);
      }
   }

   // Bobs the pointer image up and down by up to 10 pixels.
   @Override
   protected void drawAt(Batch batch, float x, float y) {
      // While the bubble is hidden the clock does not advance, so the first frame after it shows
      // again takes one large step, which the clamp stops at one end.
      if (this.isVisible()) {
         long now = System.nanoTime();
         // The rate is 6e-8 px per nanosecond, or 60 px per second, so a full 10-px sweep takes
         // about a sixth of a second whatever the frame rate.
         this.bobOffset += (float)(this.bobbingDown?-1:1) * (float)(now - this.lastFrameTime) * 6.0E-8F;
         if (this.bobOffset < -10.0F) {
            this.bobOffset = -10.0F;
            this.bobbingDown = false;
         } else if (this.bobOffset >= 0.0F) {
            this.bobOffset = 0.0F;
            this.bobbingDown = true;
         }

         this.pointer.setY(this.baseY + this.bobOffset);
         this.lastFrameTime = now;
         super.drawAt(batch, x, y);
      }

   }
}
