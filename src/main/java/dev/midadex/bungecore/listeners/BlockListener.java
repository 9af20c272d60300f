/*
 * Cancels any slash command whose name is listed under Blocked-Commands in the commands file and
 * answers the player with Messages.Blocked-Command from the config; plain chat and holders of
 * bungecore.blockcommands.bypass pass untouched.
 */
package dev.midadex.bungecore.listeners;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BlockListener implements Listener {

    private FileManager config;
    private FileManager commands;

    public BlockListener(FileManager config, FileManager commands) {
        this.config = config;
        this.commands = commands;
    }

    @EventHandler
    public void onCommand(ChatEvent event) {
        ProxiedPlayer player = (ProxiedPlayer) event.getSender();
        if (!event.isCommand() || player.hasPermission("bungecore.blockcommands.bypass")) {
            return;
        }
        // Only the command name is compared: "/msg Bob hi" loses its slash and splits to "msg".
        String command = event.getMessage().substring(1).split(" ")[0];
        // The list is read again for every command, so a change to the loaded file applies at
        // once.
        if (Utils.equalsIgnoreCase(commands.getFile().getStringList("Blocked-Commands"), command)) {
            event.setCancelled(true);
            player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Blocked-Command"))));
        }
    }
}
