package org.bukkit;

import java.util.regex.Pattern;

/** Stand-in of the chat colours: turns alternate colour codes into the section-sign codes. */
public final class ChatColor {

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?i)([0-9a-fk-or])", "\u00A7$1");
    }
}
