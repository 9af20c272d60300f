/*
 * Runs staff chat through /staffchat or /sc, which requires bungecore.staffchat. With words, a
 * player's message is formatted with their name and server and sent to every online holder of
 * bungecore.staffchat.recive. With no words, the command flips the player's staff-chat flag in the
 * shared Manager instead. Non-player senders go through consoleUsage, which broadcasts with a
 * console format or prints help.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StaffChatCMD extends Command {

    private FileManager config;
    private Manager manager;

    public StaffChatCMD(final FileManager config, final Manager manager) {
        super("staffchat", "bungecore.staffchat", "sc");
        this.config = config;
        this.manager = manager;
    }

    @Override
    public void execute(final CommandSender cmd, final String[] args) {
        if (cmd instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) cmd;
            if (args.length >= 1) {
                String msg = "";
                // Words are joined with a trailing space each: /sc hello team gives "hello team "
                // for %msg%.
                for (int i = 0; i < args.length; i++) {
                    msg += args[i] + " ";
                }
                for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                    // The sender sees their own message only if they also hold the receive
                    // permission.
                    if (all.hasPermission("bungecore.staffchat.recive")) {
                        // The format is colour-translated before %player%, %server% and %msg% are
                        // filled, so the typed text is not passed through Utils.ChatColor.
                        all.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.StaffChat-Format")).replace("%player%", player.getName() + "").replace("%server%", player.getServer().getInfo().getName() + "").replace("%msg%", msg + "")).toLegacyText());
                    }
                }
            } else {
                // With no arguments, the command toggles the Manager's staff flag for this
                // player's UUID.
                if (!manager.isStaff(player.getUniqueId())) {
                    manager.addStaff(player.getUniqueId());
                    player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.StaffChat-Enabled"))).toLegacyText());
                } else {
                    manager.removeStaff(player.getUniqueId());
                    player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.StaffChat-Disabled"))).toLegacyText());
                }
            }
        } else {
            consoleUsage(cmd, args);
        }
    }

    /**
     * Console path: either the same broadcast using StaffChat-Format-Console, where %msg% is
     * filled before colour translation, or, with no arguments, the StaffChat-Help lines sent back
     * to the sender.
     */
    public void consoleUsage(CommandSender cmd, String[] args) {
        if (args.length >= 1) {
            String msg = "";
            for (int i = 0; i < args.length; i++) {
                msg += args[i] + " ";
            }
            for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                if (all.hasPermission("bungecore.staffchat.recive")) {
                    all.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.StaffChat-Format-Console").replace("%msg%", msg + ""))).toLegacyText());
                }
            }
        } else {
            for (String s : this.config.getFile().getStringList("Messages.StaffChat-Help")) {
                cmd.sendMessage(new TextComponent(Utils.ChatColor(s)));
            }
        }
    }
}
