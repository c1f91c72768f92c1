/*
 * Gathers the sprite regions, nine-patch skins, button styles, fonts and click sound that panels
 * draw with, all held in static fields. Each of these constant pieces is handed out by a getter
 * that returns the same shared instance on every call. Fonts and the sound load from asset files
 * while the class initialises, so Assets must be ready before any member is used. The default font
 * is the one piece that changes: it is rebuilt from a per-language file whenever the Localizer's
 * language maps to a new file suffix. getTextureFiles picks the matching font texture in the same
 * way, and the tutorial getters reuse existing pieces instead of holding their own.
 */
package com.torteno.panels;

import com.badlogic.gdx.files.FileHandle;
import com.toolkit.base.content.text.Localizer;
import com.torteno.game.core.Assets;
import com.torteno.audio.Sound;
import com.torteno.game.session.LevelKind;
import com.torteno.ui.ButtonSkin;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Font;
import com.torteno.ui.NinePatchSkin;
import com.torteno.ui.Region;
import com.torteno.ui.ScrollerSkin;

public final class Theme
{
  /**
   * Suffix the cached default font was loaded for; it stays null until getDefaultFont first runs,
   * which forces that first load.
   */
  private static String cachedLangSuffix;
  /**
   * Written only together with cachedLangSuffix, so it always belongs to that suffix.
   */
  private static Font cachedDefaultFont;
  private static final NinePatchSkin panelFrame = new NinePatchSkin(1508, 1775, 1813, 2048, 349, 507, 557, 708);

  // ASCII codes of the characters "100."
  private static final int[] versionDigits = { 49, 48, 48, 46 };

  private static final ScrollerSkin scrollerSkin = new ScrollerSkin(new int[] { 885, 914, 943 }, new int[] { 1050, 1050, 1050 }, 28, 16, new int[] { 885, 914, 943 }, new int[] { 1067, 1067, 1067 }, 28, 16, new int[] { 885, 914, 943 }, new int[] { 1084, 1084, 1084 }, 28, 16);

  private static final ButtonStyle bannerBack = new ButtonStyle(new int[] { 0, 0, 0, 0 }, new int[] { 629, 678, 727, 776 }, 192, 48);

  private static final ButtonStyle iconBackLeft = new ButtonStyle(new int[] { 0, 81, 162, 243 }, new int[] { 433, 433, 433, 433 }, 80, 48);
  private static final ButtonStyle iconBackRight = new ButtonStyle(new int[] { 0, 81, 162, 243 }, new int[] { 482, 482, 482, 482 }, 80, 48);
  private static final ButtonStyle iconBackCenter = new ButtonStyle(new int[] { 672, 753, 834, 0 }, new int[] { 528, 528, 528, 528 }, 80, 48);
  private static final ButtonSkin cursorFrames = new ButtonSkin(new int[] { 0, 49, 98, 147, 196, 245, 294, 343 }, new int[] { 580, 580, 580, 580, 580, 580, 580, 580 }, 48, 48);

  private static final ButtonStyle slotFrameA = new ButtonStyle(new int[] { 193, 242, 291, 340 }, new int[] { 678, 678, 678, 678 }, 48, 48);
  private static final ButtonStyle slotFrameB = new ButtonStyle(new int[] { 193, 242, 291, 340 }, new int[] { 629, 629, 629, 629 }, 48, 48);

  /**
   * Ten entries indexed by LevelKind.getIndex(); the first argument steps by 69, from 1359 up to
   * 1980.
   */
  private static final Region[] levelIcons = { new Region(1359, 1098, 68, 69), new Region(1428, 1098, 68, 69), new Region(1497, 1098, 68, 69), new Region(1566, 1098, 68, 69), new Region(1635, 1098, 68, 69), new Region(1704, 1098, 68, 69), new Region(1773, 1098, 68, 69), new Region(1842, 1098, 68, 69), new Region(1911, 1098, 68, 69), new Region(1980, 1098, 68, 69) };

  private static final ButtonStyle tabBackground = new ButtonStyle(new int[] { 774, 774, 774, 774 }, new int[] { 840, 889, 938, 987 }, 192, 48);

  private static final NinePatchSkin starRowA = new NinePatchSkin(719, 736, 756, 773, 926, 943, 963, 980);

  private static final NinePatchSkin starRowB = new NinePatchSkin(719, 736, 756, 773, 981, 998, 1018, 1035);

  private static final Region closeButton = new Region(770, 690, 196, 51);

  private static final ButtonSkin scrollFrames = new ButtonSkin(new int[] { 1116, 1165, 1214, 1263, 1312, 1361, 1410, 1459 }, new int[] { 506, 506, 506, 506, 506, 506, 506, 506 }, 48, 48);

  private static final ButtonStyle toggleOn = new ButtonStyle(new int[] { 771, 820, 869, 918 }, new int[] { 791, 791, 791, 791 }, 48, 48);
  private static final ButtonStyle toggleOff = new ButtonStyle(new int[] { 771, 820, 869, 918 }, new int[] { 742, 742, 742, 742 }, 48, 48);

  private static final NinePatchSkin checkMarkA = new NinePatchSkin(84, 152, 171, 240, 304, 335, 357, 390);
  private static final NinePatchSkin checkMarkB = new NinePatchSkin(150, 175, 180, 193, 110, 120, 125, 145);
  private static final NinePatchSkin checkMarkC = new NinePatchSkin(208, 218, 223, 234, 1, 11, 16, 27);

  private static final ButtonStyle frameLarge = new ButtonStyle(new int[] { 390, 522, 654, 654 }, new int[] { 1036, 1036, 1036, 1036 }, 131, 64);

  private static final Region infoIcon = new Region(549, 403, 63, 70);

  /**
   * Built during class initialisation, so the asset file system and base path must already be set;
   * an exception thrown here fails initialisation and every later use of Theme.
   */
  private static final Font fontChampa = new Font(Assets.files().get(Assets.getBasePath() + "font_dokchampa_15.fnt"), 995, 557);

  private static final Font fontXirod = new Font(Assets.files().get(Assets.getBasePath() + "font_xirod_17.fnt"), 254, 217);

  private static final Font fontDungeon34 = new Font(Assets.files().get(Assets.getBasePath() + "font_dungeon_34.fnt"), 972, 1043);
  private static final Font fontDungeon25;
  private static final Font fontDungeonOutline;
  private static final Sound clickSound;

  /**
   * Runs after every field initialiser above, so fontDungeon34 already exists when its spacing is
   * set; the two later dungeon fonts are then built and spaced in turn.
   */
  static
  {
    fontDungeon34.setSpacing(4);
    fontDungeon25 = new Font(Assets.files().get(Assets.getBasePath() + "font_dungeon_25.fnt"), 972, 1011);
    fontDungeon25.setSpacing(3);
    fontDungeonOutline = new Font(Assets.files().get(Assets.getBasePath() + "font_dungeon_15_outline.fnt"), 972, 1081);
    fontDungeonOutline.setSpacing(4);
    // The single Sound object that every playClickSound call replays.
    clickSound = new Sound(Assets.files().get(Assets.getBasePath() + "audio_click.wav"));
  }

  public static String getLocaleSuffix()
  {
    // Not cached: the suffix is read from the Localizer again on each call.
    return resolveLocaleSuffix();
  }

  public static FileHandle[] getTextureFiles()
  {
    // Index 0 is the GUI sheet from the texture path and index 1 the font sheet from the base
    // path, e.g. texture_font_ko.png for "ko" and texture_font.png for any language without its
    // own suffix.
    return new FileHandle[] { Assets.files().get(Assets.getTexturePath() + "texture_gui.png"), Assets.files().get(Assets.getBasePath() + "texture_font" + resolveLocaleSuffix() + ".png") };
  }

  public static Font getDefaultFont()
  {
    int offset = 0;
    // The cache is keyed only on the suffix, so languages that share the empty suffix, such as
    // "en" and "fr", reuse the font and spacing set at the last load.
    String suffix = resolveLocaleSuffix();
    // Reload the default font whenever the language suffix changes
    if ((cachedLangSuffix == null) || (!cachedLangSuffix.equals(suffix)))
    {
      cachedLangSuffix = suffix;
      cachedDefaultFont = new Font(Assets.files().get(Assets.getBasePath() + "font_default" + suffix + ".fnt"), 0, 1297);
      Font font = cachedDefaultFont;
      // Any language other than "en" sets offset to 1, and it stays 0 when the Localizer is
      // missing.
      if ((Localizer.getInstance() != null) && (!Localizer.getInstance().getLanguage().equals("en"))) {
        offset = 1;
      }
      // 0xFFFFFFF8 is -8, and the OR with offset gives -7; so "ko" loads font_default_ko.fnt with
      // spacing -7, while "en" gets -8.
      font.setSpacing(0xFFFFFFF8 | offset);
      // Set on every reload because each reload builds a fresh Font object.
      cachedDefaultFont.setLineHeight(22);
    }
    // A caller that kept an earlier result still holds the old Font after a language change and
    // must call again to get the current one.
    return cachedDefaultFont;
  }

  private static String resolveLocaleSuffix()
  {
    // Requires Localizer.getInstance() to be non-null; every language code other than "ko" and
    // "zh" maps to the empty suffix.
    String suffix = Localizer.getInstance().getLanguage();
    return suffix.equals("ko") ? "_ko" : suffix.equals("zh") ? "_zh" : "";
  }

  public static Font getFontChampa()
  {
    return fontChampa;
  }

  public static Font getFontXirod()
  {
    return fontXirod;
  }

  public static Font getFontDungeon34()
  {
    return fontDungeon34;
  }

  public static Font getFontDungeon25()
  {
    return fontDungeon25;
  }

  public static Font getFontDungeonOutline()
  {
    return fontDungeonOutline;
  }

  public static NinePatchSkin getPanelFrame()
  {
    return panelFrame;
  }

  public static int[] getVersionDigits()
  {
    // Returns the shared array itself, so any change a caller makes is seen by every later caller.
    return versionDigits;
  }

  public static ScrollerSkin getScrollerSkin()
  {
    return scrollerSkin;
  }

  public static ButtonStyle getBannerBack()
  {
    return bannerBack;
  }

  public static ButtonStyle getIconBackLeft()
  {
    return iconBackLeft;
  }

  public static ButtonStyle getIconBackRight()
  {
    return iconBackRight;
  }

  public static ButtonStyle getIconBackCenter()
  {
    return iconBackCenter;
  }

  public static ButtonStyle getSlotFrameA()
  {
    return slotFrameA;
  }

  public static ButtonStyle getSlotFrameB()
  {
    return slotFrameB;
  }

  public static Region getLevelIcon(LevelKind kind)
  {
    // kind.getIndex() must lie in 0..9, or the lookup throws ArrayIndexOutOfBoundsException.
    return levelIcons[kind.getIndex()];
  }

  public static ButtonStyle getTabBackground()
  {
    return tabBackground;
  }

  public static NinePatchSkin getStarRowA()
  {
    return starRowA;
  }

  public static NinePatchSkin getStarRowB()
  {
    return starRowB;
  }

  public static Region getCloseButton()
  {
    return closeButton;
  }

  public static ButtonSkin getScrollFrames()
  {
    return scrollFrames;
  }

  public static ButtonStyle getToggleOn()
  {
    return toggleOn;
  }

  public static ButtonStyle getToggleOff()
  {
    return toggleOff;
  }

  public static NinePatchSkin getCheckMarkA()
  {
    return checkMarkA;
  }

  public static NinePatchSkin getCheckMarkB()
  {
    return checkMarkB;
  }

  public static NinePatchSkin getCheckMarkC()
  {
    return checkMarkC;
  }

  public static ButtonStyle getFrameLarge()
  {
    return frameLarge;
  }

  public static Region getInfoIcon()
  {
    return infoIcon;
  }

  public static void playClickSound()
  {
    // Plays the one sound loaded in the static block; no new Sound is made per click.
    clickSound.play();
  }

  /**
   * The skin keeps no hint state, so there is nothing to reset.
   */
  public static void resetHints()
  {
  }

  public static Font tutorialFont()
  {
    // Delegates, so tutorial text follows the same language-driven reload and spacing as the
    // default font.
    return getDefaultFont();
  }

  /**
   * Its 10-pixel corners match the 10-pixel margin the bubble keeps around its text.
   */
  public static NinePatchSkin tutorialBackground()
  {
    // Returns the same instance getCheckMarkC hands out.
    return checkMarkC;
  }

  /**
   * The Next button: 64 high, so the caption the bubble puts 39 pixels down stays on it.
   */
  public static ButtonStyle tutorialNextButton()
  {
    // Returns the same instance getFrameLarge hands out.
    return frameLarge;
  }

  /**
   * The pointer image that bobs over the spot a tutorial line points at.
   */
  public static Region tutorialPointer()
  {
    // Returns the same instance getInfoIcon hands out.
    return infoIcon;
  }
}
