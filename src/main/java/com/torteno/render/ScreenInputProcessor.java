/*
 * Turns libGDX input into press, release and position state written straight into the screen's
 * fields. Button 0 counts as left and every other button as right. touchDown marks a press,
 * touchUp sets the frame at which it ends, and BaseScreen.update clears the flag once its frame
 * counter passes that frame. Positions are stored raw, and the screen's getters divide them by its
 * UI scale.
 */
package com.torteno.render;

import com.badlogic.gdx.InputProcessor;

class ScreenInputProcessor implements InputProcessor {

    final BaseScreen screen;

    ScreenInputProcessor(final BaseScreen pScreen) {
        screen = pScreen;
    }

    @Override
    public boolean touchUp(int pScreenX, int pScreenY, int pPointer, int pButton) {

        if (pButton == 0) {
            screen.leftReleaseFrame = screen.frameCount;
            // Example: a press and release both at frame 10 give 0, so the release frame becomes
            // 12 and update clears the flag only when frameCount reaches 13.
            if (screen.leftReleaseFrame - screen.leftPressFrame < 2) {
                // keeping the press for at least two frames
                screen.leftReleaseFrame = screen.leftPressFrame + 2;
            }
        }
        if (pButton != 0) {
            screen.rightReleaseFrame = screen.frameCount;
            if (screen.rightReleaseFrame - screen.rightPressFrame < 2) {
                // keeping the press for at least two frames
                screen.rightReleaseFrame = screen.rightPressFrame + 2;
            }
        }

        screen.touchX = pScreenX;
        screen.touchY = pScreenY;
        return true;
    }
    @Override
    public boolean mouseMoved(int pScreenX, int pScreenY) {

        screen.touchX = pScreenX;
        screen.touchY = pScreenY;
        return true;
    }
    @Override
    public boolean keyDown(int pKeycode) {
        return false;
    }
    @Override
    public boolean touchDragged(int pScreenX, int pScreenY, int pPointer) {

        screen.touchX = pScreenX;
        screen.touchY = pScreenY;
        return true;
    }
    @Override
    public boolean scrolled(final float pAmountX, final float pAmountY) {
        return false;
    }
    @Override
    public boolean keyUp(final int pKeycode) {
        return false;
    }
    @Override
    public boolean keyTyped(final char pCharacter) {
        return false;
    }
    @Override
    public boolean touchDown(int pScreenX, int pScreenY, int pPointer, int pButton) {

        if (pButton == 0) {
            screen.leftPressed = true;
            screen.leftPressFrame = screen.frameCount;
            // MAX_VALUE stays above any frame count, so update never clears a press that is still
            // held.
            screen.leftReleaseFrame = Integer.MAX_VALUE;
        }
        if (pButton != 0) {
            screen.rightPressed = true;
            screen.rightPressFrame = screen.frameCount;
            screen.rightReleaseFrame = Integer.MAX_VALUE;
        }

        screen.touchX = pScreenX;
        screen.touchY = pScreenY;
        return true;
    }
}
