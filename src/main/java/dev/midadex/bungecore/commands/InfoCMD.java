/*
 * Shows connection details of an online player: name, current server, ping, IP address, UUID,
 * named client version and country. The config value Messages.Info-Format picks the output. "WEB"
 * posts a summary to Hastebin and returns its URL, while "TEXT" fills the Messages.Info-Text lines
 * with placeholders. Any other value sends nothing after the lookup. Player senders are handled in
 * execute, and all other senders are passed to consoleUse, which repeats the same steps with
 * console-style output.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Hastebin;
import dev.midadex.bungecore.utils.Utils;

import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class InfoCMD extends Command {

    /**
     * Config file supplying the help lines, the messages and the Info-Format switch.
     */
    private FileManager config;

    public InfoCMD(FileManager config) {
        super("info", "bungecore.info");
        this.config = config;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer)sender;
            // With no argument, the Messages.Info-Help lines are shown and the method stops.
            if (args.length == 0) {
                for (final String s : config.getFile().getStringList("Messages.Info-Help")) {
                    player.sendMessage(new TextComponent(Utils.ChatColor(s)));
                }
                return;
            }
            // Only players connected to the proxy are found; for anyone else the lookup returns
            // null.
            ProxiedPlayer target = BungeeCord.getInstance().getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Player-Offline").replace("%target_name%", args[0]))));
                return;
            }
            // The comparison is case-sensitive, so "web" matches neither branch.
            if (config.getFile().getString("Messages.Info-Format").equals("WEB")) {
                final Hastebin hastebin = new Hastebin();
                // The summary has one line per field, for example "Player: Steve\nServer:
                // lobby\nPing: 42\n...". getNamedVersion turns the protocol number into a version
                // name, and getCountryPlayer supplies the country.
                final String text = "Player: " + target.getName() + "\nServer: " + target.getServer().getInfo().getName() + "\nPing: " + target.getPing() + "\nIP: " + target.getAddress().getAddress().getHostAddress() + "\nUUID: " + target.getUniqueId()
                        + "\nVersion: " + Utils.getNamedVersion(target.getPendingConnection().getVersion()) + "\nCountry: " + Utils.getCountryPlayer(target);
                final boolean raw = false;
                try {
                    String url = hastebin.post(text, raw);
                    TextComponent info = new TextComponent(url);
                    info.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                    // The hover text is the configured Info-Header-Message, shown when the player
                    // points at the link.
                    info.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Utils.ChatColor(config.getFile().getString("Messages.Info-Header-Message"))).create()));
                    // The Info-Web notice is sent only after the upload succeeds; on an
                    // IOException the player gets nothing and the trace is printed.
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Info-Web").replace("%target_name%", target.getName() + ""))));
                    player.sendMessage(new TextComponent(info));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (config.getFile().getString("Messages.Info-Format").equals("TEXT")) {
                // Each configured line has every %target_*% placeholder replaced, so a line
                // without placeholders is sent unchanged.
                for (final String s : config.getFile().getStringList("Messages.Info-Text")) {
                    sender.sendMessage(new TextComponent(Utils.ChatColor(s)
                    .replace("%target_name%", target.getName() + "")
                    .replace("%target_server%", target.getServer().getInfo().getName() + "")
                    .replace("%target_ping%", target.getPing() + "")
                    .replace("%target_ip%", target.getAddress().getAddress().getHostAddress() + "")
                    .replace("%target_version%", Utils.getNamedVersion(target.getPendingConnection().getVersion()) + "")
                    .replace("%target_country%", Utils.getCountryPlayer(target) + "")
                    .replace("%target_uuid%", target.getUniqueId() + "")
                    ));
                }
            }
        } else {
            consoleUse(sender, args);
        }
    }
    /**
     * Handles non-player senders with the same argument rules as execute.
     */
    public void consoleUse(CommandSender sender, String[] args) {
        if (args.length == 0) {
            for (final String s : config.getFile().getStringList("Messages.Info-Help")) {
                sender.sendMessage(new TextComponent(Utils.ChatColor(s)));
            }
        return;
        }
        ProxiedPlayer t = BungeeCord.getInstance().getPlayer(args[0]);
        if (t == null) {
            // Here Player-Offline is sent without filling in %target_name%.
            sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Player-Offline"))));
            return;
        }
        if (config.getFile().getString("Messages.Info-Format").equals("WEB")) {
            Hastebin hastebin = new Hastebin();
            String text = "Player: " + t.getName() + "\nServer: " + t.getServer().getInfo().getName() + "\nPing: " + t.getPing() + "\nIP: " + t.getAddress().getAddress().getHostAddress() + "\nUUID: " + t.getUniqueId()
                    + "\nVersion: " + Utils.getNamedVersion(t.getPendingConnection().getVersion()) + "\nCountry: " + Utils.getCountryPlayer(t);
            boolean raw = false;
            try {
                // Unlike the player path, the Info-Web notice is sent before the upload.
                sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Info-Web").replace("%target_name%", t.getName()))));
                String url = hastebin.post(text, raw);
                // The URL is written to standard output and is not sent to the sender.
                System.out.println(url);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (config.getFile().getString("Messages.Info-Format").equals("TEXT")) {
            // Uses the same placeholder set as the player TEXT branch.
            for (final String s : config.getFile().getStringList("Messages.Info-Text")) {
                sender.sendMessage(new TextComponent(Utils.ChatColor(s)
                        .replace("%target_name%", t.getName() + "")
                        .replace("%target_server%", t.getServer().getInfo().getName() + "")
                                .replace("%target_ping%", t.getPing() + "")
                                .replace("%target_ip%", t.getAddress().getAddress().getHostAddress() + "")
                                .replace("%target_uuid%", t.getUniqueId() + "")
                                .replace("%target_version%", Utils.getNamedVersion(t.getPendingConnection().getVersion()) + "")
                                .replace("%target_country%", Utils.getCountryPlayer(t) + "")
                ));
            }
        }
    }
}
