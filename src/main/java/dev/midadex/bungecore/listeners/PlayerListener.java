/*
 * Reacts to proxy events using switches and messages from the config file: it clears reply state
 * when a player leaves, turns away joins when the proxy is over a slot limit, rewrites the
 * server-list ping, and keeps players out while maintenance is on. Reply and maintenance state
 * come from the shared Manager, while the on/off switches and texts are read from the config on
 * every event. Two handlers listen to ServerConnectEvent: one applies only to the first join to
 * the proxy, the other to every server connect.
 */
package dev.midadex.bungecore.listeners;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements Listener {

    /**
     * Source of every Config.*, Messages.* and Maintenance.* setting read by the handlers.
     */
    private FileManager config;
    /**
     * Shared state holder that also supplies reply targets and the maintenance flag to these
     * handlers.
     */
    private Manager manager;

    public PlayerListener(FileManager config, Manager manager) {
        this.config = config;
        this.manager = manager;
    }

    /**
     * On disconnect, drops the leaving player's reply entry, but only when the private-message
     * feature is switched on in the config.
     */
    @EventHandler
    public void onQuit(PlayerDisconnectEvent e) {
        ProxiedPlayer player = e.getPlayer();
        if(config.getFile().getBoolean("Config.Private-Message-Command")) {
            if (manager.isReply(player.getUniqueId())) {
                ProxiedPlayer target = BungeeCord.getInstance().getPlayer(manager.getTarget(player.getUniqueId()));
                if (target != null) {
                    if (target == player) {
                        manager.removeReply(player.getUniqueId());
                    }
                }
                // This removal runs whenever the player has a reply entry, whether or not the
                // target lookup above finds an online player.
                manager.removeReply(player.getUniqueId());
            }
        }
    }

    /**
     * Applies a slot limit at the moment a player first enters the proxy; later server switches
     * carry a different reason and are not checked.
     */
    @EventHandler
    public void onFullJoin(ServerConnectEvent e) {
        ProxiedPlayer player = e.getPlayer();
        if(config.getFile().getBoolean("Config.Server-Full-Join") && e.getReason() == ServerConnectEvent.Reason.JOIN_PROXY) {
            int slotsMax = config.getFile().getInt("Config.Max-Slots");
            if (config.getFile().getBoolean("Config.Server-Full-Join")) {
                // The check is strictly greater-than: with Max-Slots 100, 100 online passes and
                // 101 online triggers the full-server handling.
                if (ProxyServer.getInstance().getOnlineCount() > slotsMax) {
                    if (player.hasPermission("bungecore.serverfulljoin")) {
                        // Holders of bungecore.serverfulljoin are explicitly let through even when
                        // the count is over the limit.
                        e.setCancelled(false);
                    } else {
                        e.setCancelled(true);
                        player.disconnect(
                                new TextComponent(
                                        Utils.ChatColor(config.getFile().getString("Messages.Server-Full")))
                                        .toLegacyText());
                    }
                }
            }
        }
    }

    /**
     * Rewrites the server-list response only when Config.Motd-Command is on; otherwise the ping is
     * left as the proxy built it.
     */
    @EventHandler
    public void onPing(ProxyPingEvent e) {
        if(config.getFile().getBoolean("Config.Motd-Command")) {
            int slotsMax = config.getFile().getInt("Config.Max-Slots");
            // With maintenance off, the normal two-line MOTD is set and the advertised maximum
            // replaced by Config.Max-Slots.
            if (!config.getFile().getBoolean("Maintenance.Enabled")) {
                ServerPing ping = e.getResponse();
                ping.setDescription(Utils.ChatColor(config.getFile().getString("Messages.Motd.Line-1")) + "\n" +
                        Utils.ChatColor(config.getFile().getString("Messages.Motd.Line-2")));
                ServerPing.Players slots = e.getResponse().getPlayers();
                // The players object belongs to the response, so setting its max changes what the
                // ping reports.
                slots.setMax(slotsMax);
                e.setResponse(ping);
            } else if(config.getFile().getBoolean("Config.Maintenance-Command")) {
                // Maintenance ping needs both Maintenance.Enabled in the config and
                // Config.Maintenance-Command, and the Manager must report maintenance as well
                // before anything is changed.
                String MOTD_Maintenance_1 = Utils.ChatColor(config.getFile().getString("Maintenance.MOTD.Line1"));
                String MOTD_Maintenance_2 = Utils.ChatColor(config.getFile().getString("Maintenance.MOTD.Line2"));
                String serverversion = Utils.ChatColor(config.getFile().getString("Maintenance.Serverversion"));
                if (manager.isMaintenance()) {
                    ServerPing ping = e.getResponse();
                    ServerPing.Players players = ping.getPlayers();
                    ServerPing.Protocol version = ping.getVersion();
                    version.setName(serverversion);
                    // The version entry shown to clients gets the configured text as its name and
                    // a fixed protocol value.
                    version.setProtocol(2);
                    ping.setPlayers(players);
                    ping.setVersion(version);
                    ServerPing.Players slots = e.getResponse().getPlayers();
                    slots.setMax(slotsMax);
                    ping.setDescription(MOTD_Maintenance_1 + "\n" + MOTD_Maintenance_2);
                }
            }
        }
    }
    /**
     * Maintenance lockout: while Maintenance.Enabled is true, every server connect, including
     * switches, by a player without bungecore.maintenance.bypass is cancelled and the player
     * disconnected with the Maintenance-On text.
     */
    @EventHandler
    public void onServerConnect(ServerConnectEvent e) {
        ProxiedPlayer player = e.getPlayer();
        if (config.getFile().getBoolean("Maintenance.Enabled")) {
            if (!player.hasPermission("bungecore.maintenance.bypass")) {
                e.setCancelled(true);
                player.disconnect(new TextComponent(Utils.ChatColor(config.getFile().getString("Maintenance.Maintenance-On")))
                        .toLegacyText());
            }
        }
    }
}
