package com.torteno.game.panels;

import com.toolkit.base.content.text.Localizer;
import com.torteno.panels.OptionDialog;

/**
 * The match's menu: the objective, and the options to resume (0), restart (1) or quit (2).
 */
public class MenuPanel extends OptionDialog {
    public MenuPanel(String objective) {
        super(Localizer.translateHeading("Menu[i18n]: Menu"), objective, new String[] {
                Localizer.translate("Resume[i18n]: Resume"), Localizer.translate("Restart[i18n]: Restart"),
                Localizer.translate("Quit[i18n]: Quit") });
    }
}
