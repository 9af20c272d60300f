/*
 * Exposes a BungeeCord Configuration with reload, save and default-loading operations, plus
 * helpers that read a string at a path, translate '&' colour codes, then optionally strip colours.
 */
package dev.midadex.bungecore.managers;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;

public interface FileManager {
    Configuration getFile();

    void reloadFile();

    void saveFile();

    void loadDefaultFile(String source, boolean replace);

    void loadDefaultFile(boolean replace);

    default String getStrippedString(String path) {
        return ChatColor.stripColor(getColouredString(path));
    }

    default String getColouredString(String path) {
        return ChatColor.translateAlternateColorCodes('&', getString(path));
    }

    default String getString(String path) {
        // A missing path yields an empty string rather than being looked up.
        return getFile().contains(path) ? getFile().getString(path) : "";
    }
}
