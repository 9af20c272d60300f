package dev.midadex.bungecore;

import static dev.midadex.bungecore.StandIn.assertShows;

import org.junit.jupiter.api.Test;

class BungeCoreTest {

    @Test
    void consoleInfoShowsTheVersionOfTheLoadedJar() throws Exception {
        String out = new StandIn().run("bungecore info");
        assertShows(out, "[INFO] [BungeCore] >>> BungeCore has been Enabled", "[console] Version: 1.0");
    }
}
