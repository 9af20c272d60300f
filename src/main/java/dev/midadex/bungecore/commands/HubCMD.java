/*
 * Sends the issuing player to the server named by Config.Hub-Server, or tells them that the
 * configured hub does not exist.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class HubCMD extends Command {
    private FileManager config;

    public HubCMD(FileManager config) {
        // Aliases are read once here from the comma-separated Config.Hub-Aliases value, so
        // "lobby,l" yields the aliases lobby and l, and later config edits do not change them.
        super("hub", "bungecore.hub", config.getFile().getString("Config.Hub-Aliases").split(","));
        this.config = config;
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        ProxiedPlayer player = (ProxiedPlayer)commandSender;
        ServerInfo target = ProxyServer.getInstance().getServerInfo(config.getFile().getString("Config.Hub-Server"));
        String server = config.getFile().getString("Config.Hub-Server");
        // The name is checked against the proxy's server map before connecting, so the player is
        // only connected when the configured name is registered.
        if (BungeeCord.getInstance().getServers().containsKey(server)) {
            player.connect(target);
        } else {
            player.sendMessage(new TextComponent(Utils.ChatColor("&cHub server found in config does not exist.")));
        }
    }
}
