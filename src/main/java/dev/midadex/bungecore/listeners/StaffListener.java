/*
 * Handles staff notices and staff chat on the proxy. When a player with the matching permission
 * connects to or disconnects from a server, every online holder of that permission gets a
 * formatted notice. Players the Manager marks as staff have their plain chat diverted to everyone
 * with the receive permission. Typing /staffchat removes them from that set. Each feature is gated
 * by its own config switch, which is read on every event.
 */
package dev.midadex.bungecore.listeners;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class StaffListener implements Listener {

    private FileManager config;

    private Manager manager;

    public StaffListener(FileManager config, Manager manager)
    {
        this.config = config;
        this.manager = manager;
    }

    /**
     * Fires on every server connect, so a staff member switching servers produces a notice each
     * time, naming the target server; the joining player also receives it.
     */
    @EventHandler
    public void onJoin(ServerConnectEvent e) {
        ProxiedPlayer p = e.getPlayer();

        if(config.getFile().getBoolean("Config.Staff-Message")) {
            if (p.hasPermission("bungecore.staffjoin")) {
                for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                    // Recipients are filtered by the same node the joining player needed, so only
                    // bungecore.staffjoin holders see the notice.
                    if (all.hasPermission("bungecore.staffjoin")) {
                        all.sendMessage(
                                new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Staff-Join")
                                        .replace("%player%", p.getName() + "")
                                        .replace("%server%", e.getTarget().getName() + "")))
                                        .toLegacyText());
                    }
                }
            }
        }
    }

    /**
     * Mirror of the join notice for ServerDisconnectEvent, gated by bungecore.staffleave and using
     * Messages.Staff-Quit with the server the player left.
     */
    @EventHandler
    public void onQuit (ServerDisconnectEvent e) {
        ProxiedPlayer p = e.getPlayer();

        if(config.getFile().getBoolean("Config.Staff-Message")) {
            if (p.hasPermission("bungecore.staffleave")) {
                for (ProxiedPlayer all : ProxyServer.getInstance().getPlayers()) {
                    if (all.hasPermission("bungecore.staffleave")) {
                        all.sendMessage(
                                new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Staff-Quit")
                                        .replace("%player%", p.getName() + "")
                                        .replace("%server%", e.getTarget().getName() + "")))
                                        .toLegacyText());
                    }
                }

            }
        }
    }
    /**
     * Staff chat routing for players the Manager currently marks as staff; all other players'
     * messages pass through untouched.
     */
    @EventHandler
    public void onMessage(ChatEvent event) {
        ProxiedPlayer player = (ProxiedPlayer)event.getSender();
        String message = event.getMessage();

        if(this.config.getFile().getBoolean("Config.StaffChat-Command")) {
            if(this.manager.isStaff(player.getUniqueId())) {
                // Prefix match, so "/staffchat" with any trailing text leaves staff chat mode; the
                // event is cancelled so the backend server never sees it.
                if(message.startsWith("/staffchat")) {
                    event.setCancelled(true);
                    this.manager.removeStaff(player.getUniqueId());
                    player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.StaffChat-Disabled"))));
                } else if(message.startsWith("/")) {
                    // Other slash commands are not cancelled, so they reach their normal handlers
                    // even in staff chat mode.
                    event.isCommand();
                } else {
                    // Plain chat is cancelled so it never reaches the backend server, then
                    // broadcast with %player%, %server% (the sender's current server) and %msg%
                    // filled in.
                    event.setCancelled(true);
                    for(ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                        // Receivers need bungecore.staffchat.recive, spelled exactly as here; the
                        // sender only sees their own message if they hold it too.
                        if(all.hasPermission("bungecore.staffchat.recive")) {
                            all.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.StaffChat-Format")
                                    .replace("%player%", player.getName() + "")
                                    .replace("%server%", player.getServer().getInfo().getName() + "")
                                    .replace("%msg%", message + ""))).toLegacyText());
                        }
                    }
                }
            }
        }
    }
}
