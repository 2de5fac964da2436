/*
 * Builds the two halves of the 冲煞 line from one day number; the detail screen joins getChong and
 * getSha.
 */
package com.ralrazo.hiapkangel.huangli;

import com.ralrazo.hiapkangel.lunar.LunarCalendar;

/**
 * The almanac's 冲煞 line for a day value from LunarCalendar.toJulianDay, whose
 * earthly branch is day % 12 (子 = 0).
 */
public class HuangliUtil {

    // 三合局按地支 % 4：申子辰煞南，巳酉丑煞东，寅午戌煞北，亥卯未煞西
    private static final String[] SHA_DIRECTIONS = {"南", "东", "北", "西"};

    /**
     * 冲：对冲地支（地支 + 6）的生肖，如冲马
     */
    public static String getChong(int day) {
        // getZodiacAnimal takes a year, and year 4 is 子 (鼠), so branch b is year b + 4.
        return "冲" + LunarCalendar.getZodiacAnimal(day % 12 + 6 + 4);
    }

    /**
     * 煞：如煞北
     */
    public static String getSha(int day) {
        // Worked case: day % 12 == 9 (酉) gives 9 % 4 == 1, which is index 1, so 煞东.
        return "煞" + SHA_DIRECTIONS[day % 12 % 4];
    }
}
