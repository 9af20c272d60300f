/*
 * Sends a private message from one player to another online player, found by name. The sender sees
 * the Messages.To text, the recipient sees the Messages.From text, and every online player whose
 * social spy flag is set in Manager gets a Msg-Filtred copy. After delivery, both players are
 * recorded as each other's reply partner, which ReplyCMD later reads to route /reply.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MsgCMD extends Command {
    private FileManager config;
    private Manager manager;

    public MsgCMD(FileManager config, Manager manager) {
        // Registers /msg with the aliases /tell and /w under the bungecore.msg permission.
        super("msg", "bungecore.msg", "tell", "w");
        this.config = config;
        this.manager = manager;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments the MsgHelp lines are shown; a non-player sender with arguments gets
        // no output.
        if (args.length > 0) {
            if (sender instanceof ProxiedPlayer) {
                ProxiedPlayer player = (ProxiedPlayer) sender;
                // The self-check ignores case, so Steve messaging "STEVE" is refused before any
                // lookup.
                if (player.getName().equalsIgnoreCase(args[0])) {
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.DontMessageYourself"))).toLegacyText());
                } else {
                    ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[0]);
                    if (target == null) {
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Player-Offline").replace("%target_name%", args[0]))).toLegacyText());
                    } else {
                        if (args.length > 1) {
                            StringBuilder sb = new StringBuilder("");
                            // Each word after the name is appended with a trailing space, so "hi
                            // there" becomes "hi there ".
                            for (int i = 1; i < args.length; i++)
                                sb.append(args[i]).append(" ");
                                String msg = sb.toString();
                                // %message% is replaced after Utils.ChatColor runs, so the typed
                                // text itself does not pass through it.
                                player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.To").replace("%player_name%", player.getName() + "").replace("%target_name%", target.getName() + ""))
                                        .replace("%message%", msg)).toLegacyText());
                                target.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.From").replace("%player_name%", player.getName() + "").replace("%target_name%", target.getName() + ""))
                                        .replace("%message%", msg)).toLegacyText());
                                reply(player.getUniqueId(), target.getUniqueId());
                                // Spy copies go to every online flagged player, which can include
                                // the sender or the recipient.
                                for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                                    if (manager.isSocial(p.getUniqueId())) {
                                                                            // This template uses %msg% rather than %message%,
                                                                            // and the replacement happens before ChatColor, so
                                                                            // here the typed message does pass through it.
                                                                            p.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Msg-Filtred")
                                                .replace("%player_name%", player.getName() + "")
                                                .replace("%target_name%", target.getName() + "")
                                                .replace("%msg%", msg + ""))).toLegacyText());
                                    }
                                }
                            } else {
                                // If a name is given with no message text, the sender gets
                                // No-Message and nothing is delivered.
                                sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.No-Message"))).toLegacyText());
                            }
                        }
                    }
            }
        } else {
            for (final String s : config.getFile().getStringList("Messages.MsgHelp")) {
                sender.sendMessage(new TextComponent(Utils.ChatColor(s)));
            }
        }
    }
    /**
     * Makes the two players each other's reply target and replaces any earlier pairing. For
     * example, after A messages B, A replies to B and B replies to A, even if B was paired with C
     * before.
     */
    void reply(UUID playerUUID, UUID targetUUID) {
        if (!manager.isReply(playerUUID)) {
            manager.addReply(playerUUID, targetUUID);
        }else{
            manager.removeReply(playerUUID);
            manager.addReply(playerUUID, targetUUID);
        }
        if (!manager.isReply(targetUUID)) {
            manager.addReply(targetUUID, playerUUID);
        } else {
            manager.removeReply(targetUUID);
            manager.addReply(targetUUID, playerUUID);
        }
    }
}
