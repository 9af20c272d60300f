/*
 * Answers the last private-message partner without typing their name. The partner comes from the
 * reply pairing that Manager keeps, which MsgCMD.reply sets; this command reads the pairing but
 * does not change it. The message is delivered with the same To, From and Msg-Filtred texts as
 * /msg, including the social spy copies.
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

public class ReplyCMD extends Command {
    private FileManager config;
    private Manager manager;

    public ReplyCMD(FileManager config, Manager manager) {
        // Shares the bungecore.msg permission with /msg and adds the alias /r.
        super("reply", "bungecore.msg", "r");
        this.config = config;
        this.manager = manager;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length > 0) {
            if (sender instanceof ProxiedPlayer) {
                ProxiedPlayer player = (ProxiedPlayer) sender;
                // Players who were never paired by /msg get the DontReply message.
                if (manager.isReply(player.getUniqueId())) {
                    // If the partner has left, the lookup returns null and Player-Offline is sent
                    // without %target_name% filled in.
                    ProxiedPlayer target = BungeeCord.getInstance().getPlayer(manager.getTarget(player.getUniqueId()));
                    if (target == null) {
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Player-Offline"))).toLegacyText());
                    } else {
                        StringBuilder sb = new StringBuilder("");
                        // All arguments form the message because no name comes first, and each
                        // word gets a trailing space.
                        for (int i = 0; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        String msg = sb.toString();
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.To").replace("%player_name%", player.getName() + "").replace("%target_name%", target.getName() + ""))
                                .replace("%message%", msg)).toLegacyText());
                        target.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.From").replace("%player_name%", player.getName() + "").replace("%target_name%", target.getName() + ""))
                                .replace("%message%", msg)).toLegacyText());
                        // Spy copies go to every online flagged player, as in /msg.
                        for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                            if (manager.isSocial(p.getUniqueId())) {
                                p.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Msg-Filtred")
                                        .replace("%player_name%", player.getName() + "")
                                        .replace("%target_name%", target.getName() + "")
                                        .replace("%msg%", msg + ""))).toLegacyText());
                            }
                        }
                    }
                } else {
                    sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.DontReply"))).toLegacyText());
                }
            }
        }else{
           // With no arguments the ReplyHelp lines are shown; a non-player sender with arguments
           // gets no output.
           for (final String s : config.getFile().getStringList("Messages.ReplyHelp")) {
            sender.sendMessage(new TextComponent(Utils.ChatColor(s)));
        }
    }
}
}
