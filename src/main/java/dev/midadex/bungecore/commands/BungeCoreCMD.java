/*
 * Handles the plugin's own admin command, which has reload, info and plugin list subcommands.
 * Reload re-reads config.yml and commands.yml through their FileManagers. The plugin list is built
 * from every plugin the proxy has loaded and formatted with the Messages.Plugin-List template.
 * Players and other senders go through matching branches that differ only in the receiver.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.BungeCore;
import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import java.util.Collection;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;

public class BungeCoreCMD extends Command {

    private BungeCore bunge;
    private FileManager config;
    private FileManager commands;

    public BungeCoreCMD(BungeCore bunge, FileManager config, FileManager commands) {
        // Registered as /bungecore with the alias /bungee and requires bungecore.use.
        super("bungecore", "bungecore.use", "bungee");
        this.bunge = bunge;
        this.config = config;
        this.commands = commands;
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (commandSender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) commandSender;
            if (args.length <= 0) {
                player.sendMessage(new TextComponent(Utils.ChatColor("&cUsage: /bungecore <reload,info,plugins>")));
            } else if (args[0].equalsIgnoreCase("reload")) {
                config.reloadFile();
                commands.reloadFile();
                player.sendMessage(new TextComponent(Utils.ChatColor("&aConfiguration file has been successfully reloaded")).toLegacyText());
            } else if (args[0].equalsIgnoreCase("info")) {
                player.sendMessage(new TextComponent(Utils.ChatColor("&dcBungee &7Information")));
                player.sendMessage(new TextComponent(Utils.ChatColor("&fVersion&7: &d" + bunge.getDescription().getVersion())));
                player.sendMessage(new TextComponent(Utils.ChatColor("&fAuthor&7: &dExampleDev")));
                player.sendMessage(new TextComponent(Utils.ChatColor("&fTwitter&7: &d@ExampleDev")));
            } else if (args[0].equalsIgnoreCase("plugins") || args[0].equalsIgnoreCase("pl")) {
                player.sendMessage(Utils.ChatColor(getPluginList()));
            } else {
                player.sendMessage(new TextComponent(Utils.ChatColor("&cUsage: /bungecore <reload,info,plugins>")));
            }
        } else {
            if (args.length <= 0) {
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&cUsage: /bungecore <reload,info,plugins>")));
            } else if (args[0].equalsIgnoreCase("reload")) {
                config.reloadFile();
                commands.reloadFile();
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&aConfiguration file has been successfully reloaded")).toLegacyText());
            } else if (args[0].equalsIgnoreCase("info")) {
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&dcBungee &7Information")));
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&fVersion&7: &d" + bunge.getDescription().getVersion())));
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&fAuthor&7: &dExampleDev")));
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&fTwitter&7: &d@ExampleDev")));
            } else if (args[0].equalsIgnoreCase("plugins") || args[0].equalsIgnoreCase("pl")) {
                commandSender.sendMessage(Utils.ChatColor(getPluginList()));
            } else {
                commandSender.sendMessage(new TextComponent(Utils.ChatColor("&cUsage: /bungecore <reload,info,plugins>")));
            }
        }
    }

    /**
     * Builds a comma-separated, colour-coded list of plugin names and places it in the configured
     * template. With two plugins A and B, the list becomes green A, a white comma and space, then
     * green B, and %plugins_amount% becomes 2. The separator is added only once something has been
     * appended, so there is no leading comma; with no plugins the list is empty.
     */
    private String getPluginList() {
        StringBuilder pluginList = new StringBuilder();
        Collection<Plugin> plugins = ProxyServer.getInstance().getPluginManager().getPlugins();
        for (Plugin plugin : plugins) {
            if (pluginList.length() > 0) {
                pluginList.append(Utils.ChatColor("&f"));
                pluginList.append(", ");
            }
            pluginList.append(Utils.ChatColor("&a"));
            pluginList.append(plugin.getDescription().getName());
        }

        // The finished template is colour-translated again, so & codes written in the message text
        // itself are converted too.
        return Utils.ChatColor(config.getFile().getString("Messages.Plugin-List").replace("%plugins_amount%", plugins.size() + "").replace("%plugins_name%", pluginList + ""));
    }
}
