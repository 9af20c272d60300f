/*
 * Shows a title and subtitle to every online player or to the players on one named server. It can
 * also echo the same text as a chat line built from Messages.Announcer-Broadcast. The first
 * argument picks the audience, the second becomes the title, and every later argument is joined
 * into the subtitle. Player and non-player senders follow identical branches that differ only in
 * who receives the usage and unknown-server replies.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class AnnouncerCMD extends Command {

    private FileManager config;

    public AnnouncerCMD(FileManager config) {
        // Registered as /announcer and requires the bungecore.announcer permission.
        super("announcer", "bungecore.announcer");
        this.config = config;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // With no arguments only the usage text from Messages.Announcer-Use is sent.
            if (args.length > 0) {
                // The keyword all is matched ignoring case; any other first word is treated as a
                // server name.
                if (args[0].equalsIgnoreCase("all")) {
                    // Two arguments are enough, giving the title with an empty subtitle; a single
                    // argument falls through to the usage reply.
                    if (args.length >= 2) {
                        StringBuilder sb = new StringBuilder("");
                        // Subtitle words start at index 2 because args[0] is the audience and
                        // args[1] the title, and each word gets a space after it. For example,
                        // /announcer all &aHi welcome back gives the title &aHi and the subtitle
                        // "welcome back " with a trailing space.
                        for (int i = 2; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        for (ProxiedPlayer proxiedPlayer : BungeeCord.getInstance().getPlayers()) {
                            // A fresh Title is created for each recipient.
                            Title title = ProxyServer.getInstance().createTitle();
                            title.title(new TextComponent(Utils.ChatColor(args[1])));
                            title.subTitle(new TextComponent(Utils.ChatColor(sb + "")));
                            proxiedPlayer.sendTitle(title);
                            // The broadcast switch is read once per recipient. %prefix% takes the
                            // single title word and %message% takes the joined subtitle.
                            if (config.getFile().getBoolean("Config.Announcer-Broadcast")) {
                                proxiedPlayer.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Broadcast")
                                        .replace("%prefix%", args[1] + "").replace("%message%", sb + ""))).toLegacyText());
                            }
                        }
                    } else {
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Use"))));
                    }
                } else {
                    if (args.length >= 2) {
                        String server = args[0];
                        StringBuilder sb = new StringBuilder("");
                        for (int i = 2; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        // The name must match a key of the proxy's server map exactly, so a
                        // differently cased name gets the Messages.Server-Does-not-exist reply
                        // with %server% filled in.
                        if (BungeeCord.getInstance().getServers().containsKey(server)) {
                            // Only players currently connected to that server receive the title.
                            for (ProxiedPlayer proxiedPlayer : BungeeCord.getInstance().getServerInfo(server).getPlayers()) {
                                Title title = ProxyServer.getInstance().createTitle();
                                title.title(new TextComponent(Utils.ChatColor(args[1])));
                                title.subTitle(new TextComponent(Utils.ChatColor(sb + "")));
                                proxiedPlayer.sendTitle(title);
                                if (config.getFile().getBoolean("Config.Announcer-Broadcast")) {
                                    proxiedPlayer.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Broadcast")
                                            .replace("%prefix%", args[1] + "").replace("%message%", sb + ""))).toLegacyText());
                                }
                            }
                        } else {
                            player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Server-Does-not-exist")
                                    .replace("%server%", server))).toLegacyText());
                        }
                    } else {
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Use"))).toLegacyText());
                    }
                }
            } else {
                player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Use"))).toLegacyText());
            }
        } else {
            // Console and other non-player senders run the same logic as above, with replies going
            // back to the sender.
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("all")) {
                    if (args.length >= 2) {
                        StringBuilder sb = new StringBuilder("");
                        for (int i = 2; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        for (ProxiedPlayer proxiedPlayer : BungeeCord.getInstance().getPlayers()) {
                            Title title = ProxyServer.getInstance().createTitle();
                            title.title(new TextComponent(Utils.ChatColor(args[1])));
                            title.subTitle(new TextComponent(Utils.ChatColor(sb + "")));
                            proxiedPlayer.sendTitle(title);
                            if (config.getFile().getBoolean("Config.Announcer-Broadcast")) {
                                proxiedPlayer.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Broadcast")
                                        .replace("%prefix%", args[1] + "").replace("%message%", sb + ""))).toLegacyText());
                            }
                        }
                    } else {
                        sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Use"))).toLegacyText());
                    }
                } else {
                    if (args.length >= 2) {
                        String server = args[0];
                        StringBuilder sb = new StringBuilder("");
                        for (int i = 2; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        if (BungeeCord.getInstance().getServers().containsKey(server)) {
                            for (ProxiedPlayer proxiedPlayer : BungeeCord.getInstance().getServerInfo(server).getPlayers()) {
                                Title title = ProxyServer.getInstance().createTitle();
                                title.title(new TextComponent(Utils.ChatColor(args[1])));
                                title.subTitle(new TextComponent(Utils.ChatColor(sb + "")));
                                proxiedPlayer.sendTitle(title);
                                if (config.getFile().getBoolean("Config.Announcer-Broadcast")) {
                                    proxiedPlayer.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Broadcast")
                                            .replace("%prefix%", args[1] + "").replace("%message%", sb + ""))).toLegacyText());
                                }
                            }
                        } else {
                            sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Server-Does-not-exist")
                                    .replace("%server%", server))).toLegacyText());
                        }
                    } else {
                        sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Use"))).toLegacyText());
                    }
                }
            } else {
                sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Announcer-Use"))).toLegacyText());
            }
        }
    }
}
