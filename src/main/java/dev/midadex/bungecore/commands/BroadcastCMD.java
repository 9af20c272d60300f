/*
 * Proxy command /broadcast, limited to holders of bungecore.broadcast, joins its arguments into
 * one message and sends it to every online player inside the Messages.Broadcast-Format template of
 * the shared config.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class BroadcastCMD extends Command {

    private FileManager config;

    public BroadcastCMD(FileManager config) {
        super("broadcast", "bungecore.broadcast");
        this.config = config;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Broadcast-Usage"))));
            return;
        }
        // Arguments {"Server","restarts"} become "Server restarts".
        String message = String.join(" ", args);
        for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
            // The %message% placeholder is filled before Utils.ChatColor runs, so the typed text
            // goes through it as well as the template.
            player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Broadcast-Format").replace("%message%", message))));
        }
    }
}
