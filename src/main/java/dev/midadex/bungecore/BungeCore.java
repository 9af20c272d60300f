/*
 * Boots the plugin on the proxy. It first makes sure the data folder exists and loads the config,
 * commands and players YAML files. It then builds one shared Manager and one shared
 * CooldownManager and hands them, with the files, to the commands and listeners it registers. Each
 * optional command group, two of the listeners and the timed announcer are switched on by booleans
 * under the Config section of config.yml, read once here at enable time. The base bungecore
 * command and the player and command listeners are registered regardless of those switches.
 */
package dev.midadex.bungecore;

import dev.midadex.bungecore.announcers.AnnouncersTask;
import dev.midadex.bungecore.commands.AnnouncerCMD;
import dev.midadex.bungecore.commands.BroadcastCMD;
import dev.midadex.bungecore.commands.BungeCoreCMD;
import dev.midadex.bungecore.commands.ClearReportsCMD;
import dev.midadex.bungecore.commands.GetReportsCMD;
import dev.midadex.bungecore.commands.HubCMD;
import dev.midadex.bungecore.commands.InfoCMD;
import dev.midadex.bungecore.commands.MaintenanceCMD;
import dev.midadex.bungecore.commands.MsgCMD;
import dev.midadex.bungecore.commands.PingCMD;
import dev.midadex.bungecore.commands.ReplyCMD;
import dev.midadex.bungecore.commands.ReportCMD;
import dev.midadex.bungecore.commands.ReportTeleportCMD;
import dev.midadex.bungecore.commands.RequestCMD;
import dev.midadex.bungecore.commands.SetMotdCMD;
import dev.midadex.bungecore.commands.SocialSpyCMD;
import dev.midadex.bungecore.commands.StaffChatCMD;
import dev.midadex.bungecore.listeners.BlockListener;
import dev.midadex.bungecore.listeners.CommandsListener;
import dev.midadex.bungecore.listeners.PlayerListener;
import dev.midadex.bungecore.listeners.StaffListener;
import dev.midadex.bungecore.managers.BaseFileManager;
import dev.midadex.bungecore.managers.CooldownManager;
import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.api.plugin.Plugin;

public class BungeCore extends Plugin {

    /**
     * Handles to the three YAML files are assigned in registerFiles and stay null until it runs,
     * so onEnable must call it before anything reads them.
     */
    private FileManager config;
    private FileManager players;
    private FileManager commands;

    @Override
    public void onEnable() {
        // Files come first because the maintenance state, the cooldowns and every registration
        // below read from config.
        this.registerFiles();
        // A single Manager instance is passed to staff chat, private messages, reply, social spy,
        // maintenance and the staff and player listeners, so any state kept in it is seen by all
        // of them.
        Manager manager = new Manager();
        manager.loadMaintenance(config);
        // One CooldownManager instance is shared by the report and request commands.
        CooldownManager cooldownManager = new CooldownManager(config);
        this.registerCommands(config, players, commands, manager, cooldownManager);
        this.registerEvents(config, commands, manager);
        getLogger().info("");
        getLogger().info(Utils.ChatColor("&7>>> &dBungeCore &7has been &aEnabled"));
        getLogger().info(Utils.ChatColor("&7>>> &fVersion&7: &d" + getDescription().getVersion()));
        getLogger().info(Utils.ChatColor("&7>>> &fAuthor&7: &dExampleDev"));
        getLogger().info("");

        //
        // Announcers
        //
        if (config.getFile().getBoolean("Config.Announcers-Use")) {
            AnnouncersTask announcersTask = new AnnouncersTask(this, config);
            announcersTask.announcers(config.getFile().getInt("Announcers.Delay"));
        }

    }

    /**
     * Each switch is read only here, so changing one and running the reload subcommand does not
     * add or remove commands until the plugin is enabled again.
     */
    private void registerCommands(FileManager config, FileManager players, FileManager commands, Manager manager, CooldownManager cooldownManager) {
        if (config.getFile().getBoolean("Config.Ping-Command")) {
            getProxy().getPluginManager().registerCommand(this, new PingCMD(config));
        }

        if (config.getFile().getBoolean("Config.StaffChat-Command")) {
            getProxy().getPluginManager().registerCommand(this, new StaffChatCMD(config, manager));
        }

        if (config.getFile().getBoolean("Config.Info-Command")) {
            getProxy().getPluginManager().registerCommand(this, new InfoCMD(config));
        }

        // Private message and reply are enabled together by one switch.
        if (config.getFile().getBoolean("Config.Private-Message-Command")) {
            getProxy().getPluginManager().registerCommand(this, new MsgCMD(config, manager));
            getProxy().getPluginManager().registerCommand(this, new ReplyCMD(config, manager));
        }

        // The four report commands are enabled together, and the report, listing and clearing
        // commands all get the players file, where the Reports entries live.
        if (config.getFile().getBoolean("Config.Report-Command")) {
            getProxy().getPluginManager().registerCommand(this, new ReportCMD(config, players, cooldownManager));
            getProxy().getPluginManager().registerCommand(this, new GetReportsCMD(config, players));
            getProxy().getPluginManager().registerCommand(this, new ClearReportsCMD(config, players));
            getProxy().getPluginManager().registerCommand(this, new ReportTeleportCMD());
        }

        if (config.getFile().getBoolean("Config.Request-Command")) {
            getProxy().getPluginManager().registerCommand(this, new RequestCMD(config, cooldownManager));
        }

        if (config.getFile().getBoolean("Config.SocialSpy-Command")) {
            getProxy().getPluginManager().registerCommand(this, new SocialSpyCMD(config, manager));
        }

        if (config.getFile().getBoolean("Config.Broadcast-Command")) {
            getProxy().getPluginManager().registerCommand(this, new BroadcastCMD(config));
        }

        if (config.getFile().getBoolean("Config.Hub-Command")) {
            getProxy().getPluginManager().registerCommand(this, new HubCMD(config));
        }

        if (config.getFile().getBoolean("Config.Motd-Command")) {
            getProxy().getPluginManager().registerCommand(this, new SetMotdCMD(config));
        }

        if (config.getFile().getBoolean("Config.Maintenance-Command")) {
            getProxy().getPluginManager().registerCommand(this, new MaintenanceCMD(config, manager));
        }

        if (config.getFile().getBoolean("Config.Announcer-Command")) {
            getProxy().getPluginManager().registerCommand(this, new AnnouncerCMD(config));
        }

        // Registered unconditionally so the reload, info and plugin list subcommands stay
        // available whatever the switches say.
        getProxy().getPluginManager().registerCommand(this, new BungeCoreCMD(this, config, commands));

    }

    private void registerEvents(FileManager config, FileManager commands, Manager manager) {
        if (config.getFile().getBoolean("Config.Staff-Message")) {
            getProxy().getPluginManager().registerListener(this, new StaffListener(config, manager));
        }

        // The player and command listeners are always active; only the staff message and command
        // blocking listeners depend on switches.
        getProxy().getPluginManager().registerListener(this, new PlayerListener(config, manager));
        getProxy().getPluginManager().registerListener(this, new CommandsListener(commands));
        if (config.getFile().getBoolean("Config.Block-Commands")) {
            getProxy().getPluginManager().registerListener(this, new BlockListener(config, commands));
        }

    }

    private void registerFiles() {
        // The data folder is created first so the three files below have a folder to live in.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // Each BaseFileManager receives the same file name twice and is loaded with the flag true;
        // players.yml is the file the report commands read and clear.
        config = new BaseFileManager(this, "config.yml", "config.yml");
        config.loadDefaultFile(true);

        commands = new BaseFileManager(this, "commands.yml", "commands.yml");
        commands.loadDefaultFile(true);

        players = new BaseFileManager(this, "players.yml", "players.yml");
        players.loadDefaultFile(true);

    }

}
