/*
 * Turns custom commands, defined under the Commands section of the file the given FileManager
 * wraps, into proxy-side actions. Each chat message from a player is matched against those keys. A
 * match stops the message from going on to the backend server. Then, once any optional permission
 * check passes, the entry's Type picks the action: TEXT sends coloured lines, SERVER_TELEPORT
 * moves the player to a named server, and PLAYER_COMMAND sends lines and then runs further
 * commands for the player. Each time, settings are read fresh from the file rather than cached, so
 * edits to the loaded configuration apply on the next message.
 */
package dev.midadex.bungecore.listeners;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class CommandsListener implements Listener {

    /**
     * Wrapper around the command definitions file; every lookup goes through getFile() with paths
     * built as "Commands.<key>.<field>".
     */
    private FileManager commands;

    public CommandsListener(FileManager commands) {
        this.commands = commands;
    }

    /**
     * Handles every chat message, commands and plain text alike; only messages whose first word
     * equals "/" plus a configured key are acted on, and all others pass through untouched.
     */
    @EventHandler
    public void onCommand(ChatEvent event) {
        ProxiedPlayer player = (ProxiedPlayer)event.getSender();
        String message = event.getMessage();
        // Only the first space-separated word is compared, so arguments are ignored: "/discord
        // now" gives "/discord", which matches the key "discord". The comparison is exact, so
        // "/Discord" would not match.
        String typedCommand = message.split(" ")[0];
        // Walks every configured key until one matches; a match is only acted on when the typed
        // word equals that key with a leading slash.
        for (String command : this.commands.getFile().getSection("Commands").getKeys()) {
            if (typedCommand.equals("/" + command)) {
                // Cancelling keeps the backend server from also receiving the command, whichever
                // branch runs below.
                event.setCancelled(true);
                // A permission node is optional; entries without one skip straight to the Type
                // checks further down, with no permission test at all.
                if (this.commands.getFile().contains("Commands." + command + ".permission")) {
                    if (player.hasPermission(this.commands.getFile().getString("Commands." +
                            command + ".permission"))) {
                        // The Type value must be one of the exact upper-case strings TEXT,
                        // SERVER_TELEPORT or PLAYER_COMMAND; any other value matches no branch,
                        // and the command is only cancelled.
                        if (this.commands.getFile().getString("Commands." + command + ".Type")
                                .equals("TEXT")) {
                            for (String s : this.commands.getFile().getStringList("Commands." +
                                    command + ".text"))
                                player.sendMessage(
                                        new TextComponent(
                                                Utils.ChatColor(s))
                                                .toLegacyText());
                        } else if (this.commands.getFile().getString("Commands." +
                                command + ".Type")
                                .equals("SERVER_TELEPORT")) {
                            // The server name is read twice: once to resolve the ServerInfo and
                            // once as a plain string for the existence check and the %server_name%
                            // placeholder.
                            ServerInfo target = ProxyServer.getInstance().getServerInfo(this.commands
                                    .getFile().getString("Commands." + command + ".server"));
                            String server = this.commands.getFile().getString("Commands." + command +
                                    ".server");
                            // The connect only happens if the name is a key in the proxy's server
                            // map; otherwise the player gets a fixed error message instead.
                            if (BungeeCord.getInstance().getServers().containsKey(server)) {
                                // The connect is requested first, then the entry's text lines are
                                // sent with %server_name% replaced by the configured server name.
                                player.connect(target);
                                for (String s : this.commands.getFile().getStringList("Commands." +
                                        command + ".text"))
                                    player.sendMessage(new TextComponent(
                                            Utils.ChatColor(s)
                                                    .replace("%server_name%", server + ""))
                                            .toLegacyText());
                                // Returning ends the scan over the remaining command keys once the
                                // teleport has been handled.
                                return;
                            } else {
                                player.sendMessage(
                                        new TextComponent(
                                                Utils
                                                        .ChatColor("&c&lError&c, the server was not found in the server list."))
                                                .toLegacyText());
                                return;
                            }
                        } else if (this.commands.getFile().getString("Commands." +
                                command + ".Type")
                                .equals("PLAYER_COMMAND")) {
                            for (String s : this.commands.getFile().getStringList("Commands." +
                                    command + ".text"))
                                player.sendMessage(
                                        new TextComponent(
                                                Utils.ChatColor(s))
                                                .toLegacyText());
                            // Each listed command is given a leading slash and passed to
                            // player.chat, which sends it to the player's current server as though
                            // the player had typed it.
                            for (String c : this.commands.getFile().getStringList("Commands." +
                                    command + ".commands"))
                                player.chat("/" + c);
                        }
                    } else if (this.commands.getFile().contains("Commands." + command + ".no-permission")) {
                        // A custom no-permission message for this entry, if configured, takes
                        // priority over the built-in default below.
                        player.sendMessage(
                                new TextComponent(
                                        Utils.ChatColor(this.commands
                                                .getFile().getString("Commands." + command + ".no-permission")))
                                        .toLegacyText());
                        return;
                    } else {
                        // Fallback text used when the entry has a permission node but no
                        // no-permission message.
                        player.sendMessage(
                                new TextComponent(
                                        Utils.ChatColor("&cYou no have permissions to execute this command."))
                                        .toLegacyText());
                        return;
                    }
                } else if (this.commands.getFile().getString("Commands." +
                        command + ".Type")
                        .equals("TEXT")) {
                    // Ungated TEXT entry: the same lines are sent as in the permission branch, but
                    // each is passed as a TextComponent directly rather than as legacy text.
                    for (String s : this.commands.getFile().getStringList("Commands." +
                            command + ".text"))
                        player.sendMessage(
                                new TextComponent(
                                        Utils.ChatColor(s)));
                } else if (this.commands.getFile().getString("Commands." +
                        command + ".Type")
                        .equals("SERVER_TELEPORT")) {
                    // Ungated teleport follows the same steps as the gated one: resolve, check the
                    // proxy's server map, connect, then send text with %server_name% filled in.
                    ServerInfo target = ProxyServer.getInstance().getServerInfo(this.commands
                            .getFile().getString("Commands." + command + ".server"));
                    String server = this.commands.getFile().getString("Commands." + command +
                            ".server");
                    if (BungeeCord.getInstance().getServers().containsKey(server)) {
                        player.connect(target);
                        for (String s : this.commands.getFile().getStringList("Commands." +
                                command + ".text"))
                            player.sendMessage(new TextComponent(
                                    Utils.ChatColor(s)
                                            .replace("%server_name%", server + ""))
                                    .toLegacyText());
                        return;
                    } else {
                        player.sendMessage(
                                new TextComponent(
                                        Utils
                                                .ChatColor("&c&lError&c, the server was not found in the server list."))
                                        .toLegacyText());
                        return;
                    }
                } else if (this.commands.getFile().getString("Commands." +
                        command + ".Type")
                        .equals("PLAYER_COMMAND")) {
                    // Ungated PLAYER_COMMAND entry: text lines first, then each configured command
                    // sent for the player in list order.
                    for (String s : this.commands.getFile().getStringList("Commands." +
                            command + ".text"))
                        player.sendMessage(
                                new TextComponent(
                                        Utils.ChatColor(s))
                                        .toLegacyText());
                    for (String c : this.commands.getFile().getStringList("Commands." +
                            command + ".commands"))
                        player.chat("/" + c);
                }
            }
        }
    }
}
