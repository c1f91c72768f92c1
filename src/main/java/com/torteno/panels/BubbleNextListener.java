/*
 * Advances the bubble's dialogue by one step whenever an event reaches this listener; the bubble
 * passes it to processTouch for each touch.
 */
package com.torteno.panels;

import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

class BubbleNextListener implements WidgetListener {
   final TutorialBubble bubble;

   BubbleNextListener(TutorialBubble bubble) {
      this.bubble = bubble;
   }

   @Override
   public void onEvent(Widget widget) {
      this.bubble.dialogue.advance();
   }
}
