/*
 * Reports the issuing player's own ping, or, when a name is given, the ping of that online player,
 * using the configured Ping and Ping-Other texts.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class PingCMD extends Command {
    private FileManager config;

    public PingCMD(FileManager config) {
        super("ping", "bungecore.ping");
        this.config = config;
    }

    @Override
    public void execute(CommandSender cmd, String[] args) {
        // Only players get a reply; other senders get no output.
        if (cmd instanceof ProxiedPlayer) {
            ProxiedPlayer p = (ProxiedPlayer)cmd;
            // The player's own ping is read up front but is used only when no name is given.
            int ping = p.getPing();
            if (args.length > 0) {
                // The lookup covers only players online on the proxy, and arguments after the name
                // are ignored.
                ProxiedPlayer target = BungeeCord.getInstance().getPlayer(args[0]);
                if (target == null) {
                    p.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Player-Offline").replace("%target_name%", args[0]))));
                    return;
                }
                p.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Ping-Other").replace("%target_name%", target.getName() + "").replace("%target_ping%", target.getPing() + ""))));
            } else{
                // %ping% becomes the number from getPing as text, so a ping of 42 becomes "42".
                p.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Ping").replace("%ping%", ping + ""))));
            }
        }
    }
}
