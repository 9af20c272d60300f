/*
 * Handles /report for players on the proxy. It takes a target name and a free-text reason, then
 * alerts every online player holding bungecore.report.recive with templated lines and a clickable
 * teleport prompt. It also appends the report to a per-target list in the players file. A
 * CooldownManager entry per reporter UUID gates repeat reports: a remaining wait blocks the
 * report, an expired entry is cleared and the report proceeds, and each accepted report registers
 * a new cooldown. Console senders get no response.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.CooldownManager;
import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportCMD extends Command {

    /**
     * Config file holding the message templates under Messages.*; templates are read from it on
     * each execution rather than cached.
     */
    private FileManager config;
    /**
     * Storage file where accepted reports are written under Reports.<target name>.reports and
     * saved immediately.
     */
    private FileManager players;

    /**
     * Cooldown tracker keyed by reporter UUID; whether it holds an entry decides which of the two
     * report paths below runs.
     */
    private CooldownManager cooldownManager;

    /**
     * Registers the command as "report", requiring bungecore.report to run.
     */
    public ReportCMD(final FileManager config, final FileManager players, final CooldownManager cooldownManager) {
        super("report", "bungecore.report");
        this.config = config;
        this.players = players;
        this.cooldownManager = cooldownManager;
    }

    /**
     * The suppressed warnings come from passing toLegacyText strings to the deprecated
     * sendMessage(String) overload.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void execute(final CommandSender cmd, final String[] args) {
        if (cmd instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) cmd;
            // Two arguments are the minimum: a target name and at least one word of reason. Fewer
            // falls through to the help text in the outer else branch.
            if (args.length >= 2) {
                if (args.length < 2) {
                    for (String s : this.config.getFile().getStringList("Messages.Report-Help")) {
                        player.sendMessage(new TextComponent(Utils.ChatColor(s)));
                    }
                } else {
                    // Looked up before the cooldown check. The BungeeCord API returns null when no
                    // online player has that name, and both paths check for that before using the
                    // target.
                    ProxiedPlayer target = BungeeCord.getInstance().getPlayer(args[0]);
                    String msg = "";
                    // Joins every word after the target, each followed by a space: /report Steve
                    // spamming chat gives "spamming chat ". This exact text, trailing space
                    // included, fills %reason% and is stored.
                    for (int i = 1; i < args.length; i++) {
                        msg += args[i] + " ";
                    }
                    // Only a reporter with a recorded cooldown reaches the remaining-seconds
                    // check. One without an entry goes to the else branch, which runs the same
                    // report steps without clearing anything.
                    if (cooldownManager.isReport(player.getUniqueId())) {
                        long secondsleft = cooldownManager.getReportCooldown(player.getUniqueId());
                        // A positive remainder rejects the report, with the seconds filled into
                        // %cooldown%; zero or negative means the wait is over.
                        if (secondsleft > 0) {
                            player.sendMessage(new TextComponent(Utils.ChatColor(config.getFile().getString("Messages.Report-Cooldown-Format").replace("%cooldown%", secondsleft+"")))
                                    .toLegacyText());
                        } else {
                            // The expired entry is cleared before the report is sent; a new one is
                            // added once staff have been alerted.
                            cooldownManager.removeReport(player.getUniqueId());
                            if (target == null) {
                                player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.Player-Offline")
                                        .replace("%target_name%", args[0]))).toLegacyText());
                            } else {
                                // Reporting oneself ends the command silently: no staff alert, no
                                // stored entry and no new cooldown, although the expired cooldown
                                // was already cleared above.
                                if (target.getName().equals(player.getName())) {
                                    return;
                                }
                                // The reporter is included too if they hold the receive
                                // permission.
                                for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                                    if (p.hasPermission("bungecore.report.recive")) {
                                        // Each config line is colour-translated before the
                                        // placeholders are filled, so the names, server and reason
                                        // are inserted without passing through Utils.ChatColor.
                                        for (String s : this.config.getFile().getStringList("Messages.Report-Staff-Message")) {
                                            p.sendMessage(new TextComponent(Utils.ChatColor(s)
                                                    .replace("%player_name%", player.getName() + "")
                                                    .replace("%server%", player.getServer().getInfo().getName() + "")
                                                    .replace("%target_name%", target.getName() + "")
                                                    .replace("%reason%", msg + "")).toLegacyText());
                                        }
                                        TextComponent component = new TextComponent();
                                        component.setText(Utils.ChatColor(this.config.getFile().getString("Messages.Report-Teleport-Message")));
                                        // Clicking runs /reportteleportserver with the name of the
                                        // reporter's server as it was at report time.
                                        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportteleportserver " + player.getServer().getInfo().getName()));
                                        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Utils.ChatColor(this.config.getFile().getString("Messages.Report-Hover-Message"))).create()));
                                        p.sendMessage(new TextComponent(component));
                                        // An empty component separates this alert from the next
                                        // chat output.
                                        p.sendMessage(new TextComponent(""));
                                    }
                                }
                                // The cooldown is registered after staff are alerted and before
                                // the report is persisted.
                                cooldownManager.addReport(player.getUniqueId());
                                player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.Report-Player-Message"))));
                                // Checks for the target's section rather than for the list itself.
                                // If the section is missing, a one-entry list is created;
                                // otherwise the stored list is read, appended to and written back.
                                // Entries look like "spamming chat : Alice".
                                if (!this.players.getFile().contains("Reports." + target.getName())) {
                                    List<String> reports = new ArrayList<>();
                                    reports.add(msg + ": " + player.getName());
                                    this.players.getFile().set("Reports." + target.getName() + ".reports", reports);
                                    // Saved after every report, so the entry is on disk as soon as
                                    // the command finishes.
                                    this.players.saveFile();
                                } else {
                                    List<String> reports = this.players.getFile().getStringList("Reports." + target.getName() + ".reports");
                                    reports.add(msg + ": " + player.getName());
                                    this.players.getFile().set("Reports." + target.getName() + ".reports", reports);
                                    this.players.saveFile();
                                }
                            }
                        }
                    } else {
                        // No cooldown recorded: the same lookup, alert, cooldown and storage steps
                        // as the expired-cooldown branch, without a removal first.
                        if (target == null) {
                            player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.Player-Offline")
                                    .replace("%target_name%", args[0]))).toLegacyText());
                        } else {
                            if (target.getName().equals(player.getName())) {
                                return;
                            }
                            for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                                if (p.hasPermission("bungecore.report.recive")) {
                                    for (String s : this.config.getFile().getStringList("Messages.Report-Staff-Message")) {
                                        p.sendMessage(new TextComponent(Utils.ChatColor(s)
                                                .replace("%player_name%", player.getName() + "")
                                                .replace("%server%", player.getServer().getInfo().getName() + "")
                                                .replace("%target_name%", target.getName() + "")
                                                .replace("%reason%", msg + "")).toLegacyText());
                                    }
                                    TextComponent component = new TextComponent();
                                    component.setText(Utils.ChatColor(this.config.getFile().getString("Messages.Report-Teleport-Message")));
                                    component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportteleportserver " + player.getServer().getInfo().getName()));
                                    component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Utils.ChatColor(this.config.getFile().getString("Messages.Report-Hover-Message"))).create()));
                                    p.sendMessage(new TextComponent(component));
                                    p.sendMessage(new TextComponent(""));
                                }
                            }
                            cooldownManager.addReport(player.getUniqueId());
                            player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.Report-Player-Message"))).toLegacyText());
                            if (!this.players.getFile().contains("Reports." + target.getName())) {
                                List<String> reports = new ArrayList<>();
                                reports.add(msg + ": " + player.getName());
                                this.players.getFile().set("Reports." + target.getName() + ".reports", reports);
                                this.players.saveFile();
                            } else {
                                List<String> reports = this.players.getFile().getStringList("Reports." + target.getName() + ".reports");
                                reports.add(msg + ": " + player.getName());
                                this.players.getFile().set("Reports." + target.getName() + ".reports", reports);
                                this.players.saveFile();
                            }
                        }
                    }
                }
            } else {
                // Reached when fewer than two arguments were given; each configured help entry is
                // sent as its own chat line.
                for (String s : this.config.getFile().getStringList("Messages.Report-Help")) {
                    player.sendMessage(new TextComponent(Utils.ChatColor(s)).toLegacyText());
                }
            }
        }
    }
}
