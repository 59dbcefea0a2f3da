/*
 * Formats counts for display, abbreviating values of 1000 and above with a k suffix.
 */
package com.talvenix.englishlock.elClasses;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class elCommon {

    public static String getBeautifulNum(int num) {
        if(num < 1000) {
            return Integer.toString(num);
        } else {
            // valueOf(num, 3) divides by 1000, and UP rounds away from zero to one decimal: 1234
            // gives 1.3k and 1000 gives 1.0k.
            float t = BigDecimal.valueOf(num, 3).setScale(1, RoundingMode.UP).floatValue();
            return t + "k";
        }
    }
}
