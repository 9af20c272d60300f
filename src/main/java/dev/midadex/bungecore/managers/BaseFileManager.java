/*
 * Keeps one YAML file in the plugin's data folder loaded as a BungeeCord Configuration.
 * loadDefaultFile copies a bundled resource there when the file is absent, can load that resource
 * as defaults, and then calls reloadFile; until a load succeeds, getFile returns null. saveFile
 * writes the current configuration back. Input and output failures are logged at SEVERE and never
 * thrown to the caller.
 */
package dev.midadex.bungecore.managers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BaseFileManager implements FileManager {

    private Plugin plugin;
    private File file;
    private String resource;
    /**
     * Values used when a key is missing from the file; stays null unless loadDefaultFile ran with
     * replace true.
     */
    private Configuration defaults;
    private Configuration configuration;

    public BaseFileManager(Plugin plugin, String fileName, String resource) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), fileName);
        this.resource = resource;
    }

    @Override
    public Configuration getFile() {
        return configuration;
    }

    @Override
    public void reloadFile() {
        try {
            // If loading fails, the assignment is skipped and the previous configuration stays in
            // use.
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file, defaults);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not load " + file, e);
        }
    }

    @Override
    public void saveFile() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + file, e);
        }
    }

    @Override
    public void loadDefaultFile(String source, boolean replace) {
        try {
            // An existing file is never overwritten, so edits survive; replace only decides
            // whether defaults are loaded.
            if (!file.exists()) {
                try (InputStream in = plugin.getResourceAsStream(source)) {
                    Files.copy(in, file.toPath());
                }
            }
            if (replace) {
                try (InputStream in = plugin.getResourceAsStream(source)) {
                    defaults = ConfigurationProvider.getProvider(YamlConfiguration.class).load(in);
                }
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not write the default " + file, e);
        }
        // Runs even after a failed copy, so a file that already exists is still loaded.
        reloadFile();
    }

    @Override
    public void loadDefaultFile(boolean replace) {
        loadDefaultFile(resource, replace);
    }
}
