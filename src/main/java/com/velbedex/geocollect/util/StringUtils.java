package com.velbedex.geocollect.util;

import java.util.List;

public class StringUtils {
    /**
     * Joins the items with the separator between them; an empty list gives "".
     */
    public static String join(String separator, List<String> items) {
        return String.join(separator, items);
    }
}
