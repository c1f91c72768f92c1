/*
 * Forwards each line change reported by the dialogue to the owning tutorial bubble, which lays out
 * its text box again for the new line.
 */
package com.torteno.panels;

import com.toolkit.base.content.dialogue.DialogueListener;

class BubbleLayoutListener implements DialogueListener {
   final TutorialBubble owner;

   BubbleLayoutListener(TutorialBubble owner) {
      this.owner = owner;
   }

   @Override
   public void onLineChanged() {
      this.owner.layout();
   }
}
