/*
 * End-to-end tests of enabling, reloading and announcing, run in proxy processes that StandIn
 * starts on the built jar. The first start writes the bundled config, commands and players files
 * unchanged. A config switch turns a command off, a reload picks up an edited message, and the
 * organized and random announcement types differ in what a one-second delay sends.
 */
package dev.midadex.bungecore;

import static dev.midadex.bungecore.StandIn.assertHidden;
import static dev.midadex.bungecore.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BungeCoreTest {

    @Test
    void enableWritesTheDefaultFilesAndRegistersTheCommandsThatAreOn() throws Exception {
        StandIn proxy = new StandIn();
        String out = proxy.run("bungecore info", "join alice lobby *", "alice: /ping");
        assertShows(out, "[INFO] [BungeCore] >>> BungeCore has been Enabled", "[console] Version: 1.0", "[alice] Your ping is 0ms");
        for (String file : new String[]{"config.yml", "commands.yml", "players.yml"}) {
            // Each file written on first start must match its bundled resource exactly.
            assertEquals(Files.readString(Path.of("src/main/resources", file)), Files.readString(proxy.data(file)));
        }

        // The next run reuses this folder and its edited config. With the ping command off, /ping
        // passes through to lobby instead of being answered.
        proxy.config("Ping-Command: true", "Ping-Command: false");
        out = proxy.run("join alice lobby *", "alice: /ping", "alice: /broadcast still here");
        assertShows(out, "[alice to lobby] /ping", "[alice] [Broadcast] still here");
        assertHidden(out, "Your ping is");
    }

    @Test
    void reloadReadsTheEditedConfigAndPluginsListsBungeCore() throws Exception {
        StandIn proxy = new StandIn().config().start();
        proxy.type("join alice lobby *", "alice: /ping").await("Your ping is");
        // The file is edited while the process runs, so only the reload that follows brings in the
        // new message.
        proxy.config("'&7Your ping is &d%ping%ms'", "'Pong %ping%'");
        String out = proxy.type("alice: /bungecore reload", "alice: /ping", "bungecore plugins").stop();
        assertShows(out, "[alice] Configuration file has been successfully reloaded", "[alice] Pong 0", "[console] Plugins (1): BungeCore");
    }

    @Test
    void timedAnnouncementsSendAllLinesOrganizedAndOneRandom() throws Exception {
        StandIn organized = new StandIn().config("Delay: 300", "Delay: 1").start();
        String out = organized.type("join alice lobby").await("You are on lobby").stop();
        assertShows(out, "[alice] Welcome to the network, alice!", "[alice] You are on lobby, ping 0ms.");

        StandIn random = new StandIn().config("Delay: 300", "Delay: 1", "Type: ORGANIZED", "Type: RANDOM").start();
        out = random.type("join alice lobby").await("Welcome to the network|You are on lobby").stop();
        // In random mode exactly one of the two lines must show, so the two contains results
        // differ.
        assertNotEquals(out.contains("Welcome to the network"), out.contains("You are on lobby"), out);
    }
}
