/*
 * Decides the weekday-name style from the default locale's language code alone, so zh gives true
 * in any region.
 */
package com.ralrazo.hiapkangel.util;

import java.util.Locale;

public class SettingsUtils {

    /**
     * Chinese weekday names are one character at their shortest (日 一 二 …); other languages
     * keep the medium names.
     */
    public static boolean useShortestWeekDayNames() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
