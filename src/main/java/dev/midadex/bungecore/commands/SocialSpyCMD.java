/*
 * Toggles social-spy mode for the player who runs /socialspy, which requires bungecore.socialspy.
 * Each run adds the player's UUID to, or removes it from, the shared Manager's social state
 * through isSocial, addSocial and removeSocial, and sends a configured confirmation. Console
 * senders are ignored.
 */
package dev.midadex.bungecore.commands;

import dev.midadex.bungecore.managers.FileManager;
import dev.midadex.bungecore.managers.Manager;
import dev.midadex.bungecore.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class SocialSpyCMD extends Command {

    private FileManager config;
    /**
     * Holds the per-UUID social flag that each run flips.
     */
    private Manager manager;

    public SocialSpyCMD(final FileManager config, final Manager manager) {
        super("socialspy", "bungecore.socialspy");
        this.config = config;
        this.manager = manager;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void execute(final CommandSender sender, final String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // Each call flips the flag: a player who is off is turned on and gets
            // SocialSpy-Enabed, and a player who is on is turned off and gets SocialSpy-Disabled.
            if (!manager.isSocial(player.getUniqueId())) {
                manager.addSocial(player.getUniqueId());
                player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.SocialSpy-Enabed"))));
            } else {
                manager.removeSocial(player.getUniqueId());
                player.sendMessage(new TextComponent(Utils.ChatColor(this.config.getFile().getString("Messages.SocialSpy-Disabled"))));
            }
        }
    }
}
