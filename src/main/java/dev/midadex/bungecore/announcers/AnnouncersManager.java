/*
 * Sends the configured announcement lines to one player, either one random entry or every entry in
 * turn, depending on Announcers.Type. Each entry under Announcers.announcers is a list of lines
 * joined with newlines and colour-translated. The player's name, ping, UUID and current server
 * name are filled in before the text is sent as legacy text.
 */
package dev.midadex.bungecore.announcers;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class AnnouncersManager {

    public static void sendAnnouncers(ProxiedPlayer player, FileManager config) {
        // The type must equal RANDOM or ORGANIZED exactly, case included; any other value sends
        // nothing.
        if (config.getFile().getString("Announcers.Type").equals("RANDOM")) {
            List<String> announcerkeys = new ArrayList<>(config.getFile().getSection("Announcers.announcers").getKeys());
            // The generator is seeded from the current time on each call; with no keys under the
            // section, nextInt(0) throws IllegalArgumentException.
            Random random = new Random(System.currentTimeMillis());
            String newAnnouncers = String.join("\n", config.getFile().getStringList("Announcers.announcers." + announcerkeys.get(random.nextInt(announcerkeys.size()))));
            player.sendMessage(new TextComponent(Utils.ChatColor(newAnnouncers).replace("%player_name%", player.getName() + "")
                    .replace("%player_ping%", player.getPing() + "")
                    .replace("%player_uuid%", player.getUniqueId() + "")
                    .replace("%player_server%", player.getServer().getInfo().getName() + "")).toLegacyText());
        } else if (config.getFile().getString("Announcers.Type").equals("ORGANIZED")) {
            List<String> announcerkeys = new ArrayList<>(config.getFile().getSection("Announcers.announcers").getKeys());
            // ORGANIZED sends every entry to the player within one call, in the order the section
            // returns its keys.
            for (String announce : announcerkeys) {
                String newAnnouncers = String.join("\n", config.getFile().getStringList("Announcers.announcers." + announce));
                player.sendMessage(new TextComponent(Utils.ChatColor(newAnnouncers).replace("%player_name%", player.getName() + "")
                        .replace("%player_ping%", player.getPing() + "")
                        .replace("%player_uuid%", player.getUniqueId() + "")
                        .replace("%player_server%", player.getServer().getInfo().getName() + "")).toLegacyText());
            }
        }
    }
}
