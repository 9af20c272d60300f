/*
 * Proxy command /reportteleportserver, for holders of bungecore.report.recive, sends the player
 * who runs it to the backend server named in its first argument.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

// Run by the clickable line that /report sends to staff
public class ReportTeleportCMD extends Command {

    public ReportTeleportCMD() {
        super("reportteleportserver", "bungecore.report.recive");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // A sender that is not a player, such as the console, gets no reply at all.
        if (commandSender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) commandSender;
            if (args.length == 0) {
                player.sendMessage(new TextComponent(Utils.ChatColor("&cUsage: /reportteleportserver <server>")));
            } else if (BungeeCord.getInstance().getServers().containsKey(args[0])) {
                player.connect(ProxyServer.getInstance().getServerInfo(args[0]));
            } else {
                player.sendMessage(new TextComponent(Utils.ChatColor("&cServer " + args[0] + " does not exist.")));
            }
        }
    }
}
