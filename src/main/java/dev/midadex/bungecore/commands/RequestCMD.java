/*
 * Handles /request (alias /helpop). A player's free-text message is broadcast to every online
 * player holding bungecore.request.recive, using the Request-Staff-Message template lines, and the
 * sender gets a confirmation. A CooldownManager entry per sender UUID limits repeats: an active
 * entry rejects the request, an expired one is removed and the request goes through, and every
 * delivered request records a new cooldown. Console senders get no response.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.CooldownManager;
import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class RequestCMD extends Command {

    private FileManager config;
    /**
     * Cooldown tracker; this class uses only its request methods, keyed by player UUID.
     */
    private CooldownManager cooldownManager;

    public RequestCMD(final FileManager config, final CooldownManager cooldownManager) {
        // Registers /request with permission bungecore.request and the alias helpop.
        super("request", "bungecore.request", "helpop");
        this.config = config;
        this.cooldownManager = cooldownManager;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void execute(final CommandSender cmd, final String[] args) {
        if (cmd instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) cmd;
            if (args.length >= 1) {
                String msg = "";
                // All arguments form the message, each followed by a space: /request need help
                // gives "need help ".
                for (int i = 0; i < args.length; i++) {
                    msg += args[i] + " ";
                }
                // Senders without a recorded cooldown go to the else branch, which sends the same
                // broadcast without clearing anything first.
                if (cooldownManager.isRequest(player.getUniqueId())) {
                    long secondsleft = cooldownManager.getRequestCooldown(player.getUniqueId());
                    // A positive remainder blocks the request and reports the seconds through
                    // %cooldown%.
                    if (secondsleft > 0) {
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Request-Cooldown-Format").replace("%cooldown%", secondsleft + ""))).toLegacyText());
                    } else {
                        // The expired entry is removed before broadcasting; addRequest below then
                        // records a new one.
                        cooldownManager.removeRequest(player.getUniqueId());
                        for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                            if (all.hasPermission("bungecore.request.recive")) {
                                // Placeholders are filled after colour translation, so the
                                // player's text is not run through Utils.ChatColor.
                                for (String s : this.config.getFile().getStringList("Messages.Request-Staff-Message")) {
                                    all.sendMessage(new TextComponent(Utils.ChatColor(s)
                                            .replace("%player_name%", player.getName() + "")
                                            .replace("%server%", player.getServer().getInfo().getName() + "")
                                            .replace("%request%", msg + "")
                                    ).toLegacyText());
                                }
                            }
                        }
                        cooldownManager.addRequest(player.getUniqueId());
                        player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.Request-Player-Message"))));
                    }
                } else {
                    for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                        if (all.hasPermission("bungecore.request.recive")) {
                            for (String s : this.config.getFile().getStringList("Messages.Request-Staff-Message")) {
                                all.sendMessage(new TextComponent(Utils.ChatColor(s)
                                        .replace("%player_name%", player.getName() + "")
                                        .replace("%server%", player.getServer().getInfo().getName() + "")
                                        .replace("%request%", msg + "")
                                ).toLegacyText());
                            }
                        }
                    }
                    cooldownManager.addRequest(player.getUniqueId());
                    player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.Request-Player-Message"))).toLegacyText());
                }
            } else {
                for (String s : this.config.getFile().getStringList("Messages.Request-Help")) {
                    player.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
                }
            }
        }
    }
}
