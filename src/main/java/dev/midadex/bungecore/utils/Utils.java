package dev.midadex.bungecore.utils;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Utils {
    public static String ChatColor(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    // Get version of minecraft by checking the minecraft protocol number
    public static String getNamedVersion(int protocolNumber) {
        // Thresholds run from highest down and the first match wins, so the order must stay
        // descending; e.g. 340 gives "1.12.2", 3 gives "UNKNOWN".
        if (protocolNumber >= 341) return "NEWEST";
        if (protocolNumber >= 339) return "1.12.2";
        if (protocolNumber >= 337) return "1.12.1";
        if (protocolNumber >= 335) return "1.12";
        if (protocolNumber >= 328) return "1.12-pre";
        if (protocolNumber >= 314) return "1.11.X";
        if (protocolNumber >= 204) return "1.10.X";
        if (protocolNumber >= 110) return "1.9.3/4";
        if (protocolNumber >= 109) return "1.9.2";
        if (protocolNumber >= 108) return "1.9.1";
        if (protocolNumber >= 103) return "1.9";
        if (protocolNumber >= 44) return "1.8.X";
        if (protocolNumber >= 4) return "1.7.X";
        return "UNKNOWN";
    }

    // Get country of player from its locale, or "UNKNOWN" if no locale is set
    public static String getCountryPlayer(ProxiedPlayer p) {
        if (p.getLocale() != null) {
            // A locale with no country gives an empty string here, not "UNKNOWN".
            return p.getLocale().getCountry() + "";
        }

        return "UNKNOWN";
    }

    // Whether the list contains the search string, ignoring case; an empty search always matches
    public static boolean equalsIgnoreCase(List<String> list, String search) {
        // The null checks come before the empty-search rule, so a null list returns false even for
        // an empty search.
        if (list == null || search == null) return false;

        if (search.isEmpty()) return true;

        for (String s : list) {
            if (s == null) {
                continue;
            }

            if (s.equalsIgnoreCase(search)) return true;
        }

        return false;
    }
}
