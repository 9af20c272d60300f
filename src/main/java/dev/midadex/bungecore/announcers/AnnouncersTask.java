/*
 * Schedules a repeating proxy task that passes every online player to AnnouncersManager on each
 * run.
 */
package dev.midadex.bungecore.announcers;

import dev.midadex.bungecore.BungeCore;
import dev.midadex.bungecore.managers.FileManager;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class AnnouncersTask {

    private BungeCore plugin;
    private FileManager config;

    public AnnouncersTask(BungeCore plugin, FileManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * The first run comes one second after scheduling, then one every delay seconds; nothing here
     * cancels the task.
     */
    public void announcers(int delay) {
        ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable() {
            @Override
            public void run() {
                for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
                    AnnouncersManager.sendAnnouncers(player, config);
                }
            }
        }, 1, delay, TimeUnit.SECONDS);
    }

}
