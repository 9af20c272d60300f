package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class SetMotdCMD extends Command {

    /**
     * Holds both the stored MOTD lines and the reply templates, so a single save persists the new
     * text.
     */
    private FileManager config;

    public SetMotdCMD(final FileManager config) {
        // Registered as /setmotd; bungecore.setmotd is required.
        super("setmotd", "bungecore.setmotd");
        this.config = config;
    }

    /**
     * Suppresses warnings from sending toLegacyText strings through the deprecated
     * sendMessage(String) overload.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void execute(final CommandSender cmd, final String[] args) {
        if (cmd instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) cmd;
            // At least two arguments are needed: a selector plus one more. For maintenance the
            // second argument is the line number, so /setmotd maintenance alone fails here but
            // /setmotd maintenance 1 passes.
            if (args.length >= 2) {
                if (args[0].equalsIgnoreCase("1")) {
                    String line = "";
                    // Each word is prefixed with a space, so /setmotd 1 Welcome all stores "
                    // Welcome all", with a leading space.
                    for (int i = 1; i < args.length; i++) {
                        line += " " + args[i];
                    }
                    // Normal lines use the key Messages.Motd.Line-1 or Line-2, a different scheme
                    // from the maintenance keys Maintenance.MOTD.Line1 and Line2.
                    this.config.getFile().set("Messages.Motd.Line-1", line);
                    this.config.saveFile();
                    // Placeholders are filled before colour translation, so the new line's text
                    // also passes through Utils.ChatColor in this reply.
                    player.sendMessage(new TextComponent(
                            Utils.ChatColor(
                                    config.getFile().getString("Messages.Motd.Set-Motd-Message")
                                            .replace("%line%", "1")
                                            .replace("%newline%", line)
                            )).toLegacyText());
                } else if (args[0].equalsIgnoreCase("2")) {
                    String line = "";
                    for (int i = 1; i < args.length; i++) {
                        line += " " + args[i];
                    }
                    this.config.getFile().set("Messages.Motd.Line-2", line);
                    this.config.saveFile();
                    player.sendMessage(new TextComponent(
                            Utils.ChatColor(
                                    config.getFile().getString("Messages.Motd.Set-Motd-Message")
                                            .replace("%line%", "2")
                                            .replace("%newline%", line)
                            )).toLegacyText());
                } else if (args[0].equalsIgnoreCase("maintenance")) {
                    // The line number sits at args[1] and the text starts at args[2]. With only
                    // two arguments the loop runs zero times and an empty line is stored.
                    if (args[1].equalsIgnoreCase("1")) {
                        String line = "";
                        for (int i = 2; i < args.length; i++) {
                            line += " " + args[i];
                        }
                        this.config.getFile().set("Maintenance.MOTD.Line1", line);
                        this.config.saveFile();
                        // Maintenance changes are confirmed with Maintenance.Set-Motd-Message, not
                        // the Messages.Motd template.
                        player.sendMessage(new TextComponent(
                                Utils.ChatColor(
                                        config.getFile().getString("Maintenance.Set-Motd-Message")
                                                .replace("%line%", "1")
                                                .replace("%newline%", line)
                                )).toLegacyText());
                    } else if (args[1].equalsIgnoreCase("2")) {
                        String line = "";
                        for (int i = 2; i < args.length; i++) {
                            line += " " + args[i];
                        }
                        this.config.getFile().set("Maintenance.MOTD.Line2", line);
                        this.config.saveFile();
                        player.sendMessage(new TextComponent(
                                Utils.ChatColor(
                                        config.getFile().getString("Maintenance.Set-Motd-Message")
                                                .replace("%line%", "2")
                                                .replace("%newline%", line)
                                )).toLegacyText());
                    } else {
                        // An unknown maintenance line number gets the single
                        // Maintenance.Command-Usage message rather than the Motd usage list.
                        player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Maintenance.Command-Usage"))).toLegacyText());
                    }
                } else {
                    // Any first argument other than 1, 2 or maintenance, compared
                    // case-insensitively, shows usage.
                    usageMessage(player);
                }
            } else {
                usageMessage(player);
            }
        } else {
            // Console and other non-player senders use the same selectors, keys and saves as the
            // player branch above.
            if (args.length >= 2) {
                if (args[0].equalsIgnoreCase("1")) {
                    String line = "";
                    for (int i = 1; i < args.length; i++) {
                        line += " " + args[i];
                    }
                    this.config.getFile().set("Messages.Motd.Line-1", line);
                    this.config.saveFile();
                    cmd.sendMessage(new TextComponent(
                            Utils.ChatColor(
                                    config.getFile().getString("Messages.Motd.Set-Motd-Message")
                                            .replace("%line%", "1")
                                            .replace("%newline%", line)
                            )).toLegacyText());
                } else if (args[0].equalsIgnoreCase("2")) {
                    String line = "";
                    for (int i = 1; i < args.length; i++) {
                        line += " " + args[i];
                    }
                    this.config.getFile().set("Messages.Motd.Line-2", line);
                    this.config.saveFile();
                    cmd.sendMessage(new TextComponent(
                            Utils.ChatColor(
                                    config.getFile().getString("Messages.Motd.Set-Motd-Message")
                                            .replace("%line%", "2")
                                            .replace("%newline%", line)
                            )).toLegacyText());
                } else if (args[0].equalsIgnoreCase("maintenance")) {
                    if (args[1].equalsIgnoreCase("1")) {
                        String line = "";
                        for (int i = 2; i < args.length; i++) {
                            line += " " + args[i];
                        }
                        this.config.getFile().set("Maintenance.MOTD.Line1", line);
                        this.config.saveFile();
                        cmd.sendMessage(new TextComponent(
                                Utils.ChatColor(
                                        config.getFile().getString("Maintenance.Set-Motd-Message")
                                                .replace("%line%", "1")
                                                .replace("%newline%", line)
                                )).toLegacyText());
                    } else if (args[1].equalsIgnoreCase("2")) {
                        String line = "";
                        for (int i = 2; i < args.length; i++) {
                            line += " " + args[i];
                        }
                        this.config.getFile().set("Maintenance.MOTD.Line2", line);
                        this.config.saveFile();
                        cmd.sendMessage(new TextComponent(
                                Utils.ChatColor(
                                        config.getFile().getString("Maintenance.Set-Motd-Message")
                                                .replace("%line%", "2")
                                                .replace("%newline%", line)
                                )).toLegacyText());
                    } else {
                        cmd.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Maintenance.Command-Usage"))).toLegacyText());
                    }
                } else {
                    // Usage is printed inline here because usageMessage only takes a
                    // ProxiedPlayer.
                    for (String s : this.config.getFile().getStringList("Messages.Motd.Usage")) {
                        cmd.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
                    }
                }
            } else {
                for (String s : this.config.getFile().getStringList("Messages.Motd.Usage")) {
                    cmd.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
                }
            }
        }
    }

    /**
     * Sends each Messages.Motd.Usage line to a player as a legacy string, which is why the
     * deprecation warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public void usageMessage(ProxiedPlayer player){
        for (String s : this.config.getFile().getStringList("Messages.Motd.Usage")) {
            player.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
        }
    }
}
