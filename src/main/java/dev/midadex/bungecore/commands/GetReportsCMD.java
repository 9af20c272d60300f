/*
 * Exports the stored reports for one named player to a Hastebin paste and sends the resulting URL
 * back to the sender. Reports are read from the players file under "Reports.<name>.reports" and
 * joined into one text with a header line before they are posted through Hastebin. Player senders
 * get a clickable link and other senders get the bare URL. Message texts come from the config
 * file, with %target_name% filled in.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Hastebin;
import dev.midadex.bungecore.utils.Utils;

import java.io.IOException;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class GetReportsCMD extends Command {
    /**
     * Config file supplying the Messages.* texts; the players file below holds the Reports section
     * that is looked up per target name.
     */
    private FileManager config;
    private FileManager players;

    public GetReportsCMD(FileManager config, FileManager players) {
        // Registers /getreports with the alias /gr, gated by the bungecore.report.getreports
        // permission.
        super("getreports", "bungecore.report.getreports", "gr");
        this.config = config;
        this.players = players;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // Players must give exactly one argument; any other count, including extra words,
            // shows the usage lines instead.
            if (args.length == 1) {
                String targetName = args[0];
                // The name is used exactly as typed as part of the config path, so a name without
                // a Reports section gets the No-Contais-Reports message.
                if (players.getFile().contains("Reports." + targetName)) {
                    final List<String> reports = players.getFile().getStringList("Reports." + targetName + ".reports");
                    final Hastebin hastebin = new Hastebin();
                    final boolean raw = false;
                    String results = String.join("\n", reports);
                    // Example: reports "spam" and "fly" for Bob give "Reports of: Bob\nspam\nfly";
                    // an empty list still posts the header line.
                    final String finalResult = "Reports of: " + targetName + "\n" + results;
                    try {
                        // The generating message is sent before the upload, so on an IOException
                        // the sender sees only this line and the stack trace goes to the log.
                        player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Generating-Reports-Message").replace("%target_name%", targetName))).toLegacyText());
                        String url = hastebin.post(finalResult, raw);
                        TextComponent link = new TextComponent(url);
                        // OPEN_URL makes the URL clickable in the player's chat.
                        link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
                        player.sendMessage(new TextComponent(link));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.No-Contais-Reports").replace("%target_name%", targetName))).toLegacyText());
                }
            } else {
                for (final String s : config.getFile().getStringList("Messages.Get-Reports-Usage")) {
                    player.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
                }
            }
        } else {
            // Non-player senders need at least one argument, and any words after the first are
            // ignored.
            if (args.length >= 1) {
                String targetName = args[0];
                if (players.getFile().contains("Reports." + targetName)) {
                    final List<String> reports = players.getFile().getStringList("Reports." + targetName + ".reports");
                    final Hastebin hastebin = new Hastebin();
                    final boolean raw = false;
                    String results = String.join("\n", reports);
                    final String finalResult = "Reports of: " + targetName + "\n" + results;
                    try {
                        sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Generating-Reports-Message").replace("%target_name%", targetName))).toLegacyText());
                        String url = hastebin.post(finalResult, raw);
                        // Console output is the plain URL, with no click action.
                        sender.sendMessage(new TextComponent(url));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    sender.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.No-Contais-Reports").replace("%target_name%", targetName))).toLegacyText());
                }
            } else {
                for (final String s : config.getFile().getStringList("Messages.Get-Reports-Usage")) {
                    sender.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
                }
            }
        }
}}
