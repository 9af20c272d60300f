/*
 * Toggles maintenance mode on the proxy. Each call flips the flag held by Manager and mirrors it
 * to Maintenance.Enabled in the config file, saving the file at once so the setting survives a
 * restart. Turning maintenance on also disconnects every online player who lacks
 * bungecore.maintenance.bypass, using the configured kick message. Turning it off only sends a
 * confirmation. Console and player senders follow the same toggle.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MaintenanceCMD extends Command {

    private FileManager config;
    /**
     * Holds the live maintenance flag, which is read first to decide which way to toggle, so it
     * and the config value must stay in step.
     */
    private Manager manager;

    public MaintenanceCMD(FileManager config, Manager manager) {
        super("maintenance", "bungecore.maintenance");
        this.config = config;
        this.manager = manager;
    }

    @Override
    public void execute(CommandSender cmd, String[] args) {
        // Non-player senders toggle without any argument check.
        if (!(cmd instanceof ProxiedPlayer)) {
            if (!manager.isMaintenance()) {
                manager.setMaintenance(true);
                // The in-memory flag is set first and then the config value, so both match, and
                // saveFile writes the value out at once.
                config.getFile().set("Maintenance.Enabled", true);
                config.saveFile();
                cmd.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-Enabled"))).toLegacyText());
                // The kick loop covers all online players, including the issuing player if they
                // lack the bypass permission.
                for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                    if (all.hasPermission("bungecore.maintenance.bypass")) {
                        continue;
                    }else{
                        all.disconnect(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Kick-Message"))).toLegacyText());
                    }
                }

            } else {
                manager.setMaintenance(false);
                config.getFile().set("Maintenance.Enabled", false);
                config.saveFile();
                cmd.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-Disabled"))).toLegacyText());
            }
        } else {
            ProxiedPlayer player = (ProxiedPlayer)cmd;
            // With or without arguments, the player path toggles the same way. The argument text
            // is never read, and only the message form differs: a legacy string in one branch, a
            // component in the other.
            if (args.length > 0) {
                if (!manager.isMaintenance()) {
                    manager.setMaintenance(true);
                    config.getFile().set("Maintenance.Enabled", true);
                    config.saveFile();
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-Enabled"))).toLegacyText());
                    for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                        if (all.hasPermission("bungecore.maintenance.bypass")) {
                            continue;
                        }else{
                             all.disconnect(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Kick-Message"))).toLegacyText());
                        }
                    }
                } else {
                    manager.setMaintenance(false);
                    config.getFile().set("Maintenance.Enabled", false);
                    config.saveFile();
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-Disabled"))));
                }
            } else {
                if (!manager.isMaintenance()) {
                    manager.setMaintenance(true);
                    config.getFile().set("Maintenance.Enabled", true);
                    config.saveFile();
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-Enabled"))));
                    for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                        if (all.hasPermission("bungecore.maintenance.bypass")) {
                            continue;
                        }else{
                            // Players without the bypass permission are disconnected with the
                            // Kick-Message text as the reason.
                            all.disconnect(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Kick-Message"))));
                        }
                    }
                } else {
                    // Disabling does not reconnect anyone; it only clears the flag and reports the
                    // change.
                    manager.setMaintenance(false);
                    config.getFile().set("Maintenance.Enabled", false);
                    config.saveFile();
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-Disabled"))));
                }
            }
        }
    }
}
