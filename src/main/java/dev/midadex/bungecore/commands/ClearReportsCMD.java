/*
 * Deletes all stored reports for one named player from players.yml and then saves the file. The
 * given name is used as-is as a key under Reports, so it must match the stored spelling and case.
 * Player and non-player senders take identical paths.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ClearReportsCMD extends Command {

    private FileManager config;
    private FileManager players;

    public ClearReportsCMD(FileManager config, FileManager players) {
        // Registered as /clearreports with the alias /cr and requires
        // bungecore.report.clearreports.
        super("clearreports", "bungecore.report.clearreports", "cr");
        this.config = config;
        this.players = players;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            if (args.length >= 1) {
                String targetName = args[0];
                // Only an existing entry is cleared; otherwise the not-found message names the
                // target and nothing is written.
                if (players.getFile().contains("Reports." + targetName)) {
                    // Setting the path to null removes the whole entry and every report under it;
                    // the change reaches disk only when saveFile runs two lines below.
                    players.getFile().set("Reports." + targetName, null);
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Clear-Reports-Message").replace("%target_name%", targetName))));
                    players.saveFile();
                } else {
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.No-Contais-Reports").replace("%target_name%", targetName))));
                }

            } else {
                // Without a name, each line of Messages.Clear-Reports-Usage is sent as its own
                // message.
                for (String s : config.getFile().getStringList("Messages.Clear-Reports-Usage")) {
                    player.sendMessage(new TextComponent(Utils.ChatColor(s)));
                }
            }
        } else {
            if (args.length >= 1) {
                String targetName = args[0];
                if (players.getFile().contains("Reports." + targetName)) {
                    players.getFile().set("Reports." + targetName, null);
                    sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Clear-Reports-Message").replace("%target_name%", targetName))));
                    players.saveFile();
                } else {
                    sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.No-Contais-Reports").replace("%target_name%", targetName))));
                }

            } else {
                for (String s : config.getFile().getStringList("Messages.Clear-Reports-Usage")) {
                    sender.sendMessage(new TextComponent(Utils.ChatColor(s)));
                }
            }
        }
    }
}
