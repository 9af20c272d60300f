/*
 * Tests the network commands and proxy events, each in a fresh proxy process with servers lobby
 * and survival. It is fed lines such as "join NAME SERVER PERMISSIONS" and "NAME: /command", and a
 * line with no name is typed at the console. Assertions match printed lines such as "[NAME]" for a
 * message, "[NAME -> SERVER]" for a connect, "[NAME to SERVER]" for a command passed through and
 * "[ping]" for the server list answer.
 */
package dev.midadex.bungecore;

import static dev.midadex.bungecore.StandIn.assertHidden;
import static dev.midadex.bungecore.StandIn.assertShows;
import static dev.midadex.bungecore.StandIn.paste;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class NetworkTest {

    @Test
    void pingShowsOwnAndOthersPing() throws Exception {
        // Every ping reads 0 ms here, both one's own and another player's.
        String out = new StandIn().run("join alice lobby bungecore.ping", "join bob lobby", "alice: /ping", "alice: /ping bob", "alice: /ping ghost");
        assertShows(out, "[alice] Your ping is 0ms", "[alice] Ping of bob: 0ms", "[alice] That player is not online.");
    }

    @Test
    void infoShowsThePlayerAsTextOrAsAPaste() throws Exception {
        String out = new StandIn().run("join alice lobby bungecore.info", "join bob survival", "alice: /info bob", "alice: /info ghost", "info");
        assertShows(out, "[alice] Information of bob", "[alice] Server: survival", "[alice] IP: 127.0.0.1", "[alice] Version: NEWEST",
                "[alice] That player is not online.", "[console] Usage: /info <player>");

        // With Info-Format WEB the details go to the paste server as one text. Chat shows a
        // heading and the link that paste() follows.
        out = new StandIn().config("Info-Format: TEXT", "Info-Format: WEB").run("join alice lobby bungecore.info", "join bob survival", "alice: /info bob");
        assertShows(out, "[alice] Information of bob:");
        String info = paste(out, "[alice]");
        // The UUID value is left out by matching the text on both sides of it.
        assertShows(info, "Player: bob\nServer: survival\nPing: 0\nIP: 127.0.0.1\nUUID: ", "\nVersion: NEWEST\nCountry: UNKNOWN");
    }

    @Test
    void broadcastReachesEveryPlayer() throws Exception {
        String out = new StandIn().run("join alice lobby bungecore.broadcast", "join bob survival", "alice: /broadcast hello all",
                "broadcast from the console", "broadcast");
        assertShows(out, "[alice] [Broadcast] hello all", "[bob] [Broadcast] hello all", "[bob] [Broadcast] from the console",
                "[console] Usage: /broadcast <message>");
    }

    @Test
    void hubAndItsAliasesMoveToTheHubServer() throws Exception {
        String out = new StandIn().run("join alice survival bungecore.hub", "join bob survival bungecore.hub", "alice: /hub", "bob: /l");
        assertShows(out, "[alice -> lobby]", "[bob -> lobby]");

        // A hub name that matches no server gives an error line, not a move.
        out = new StandIn().config("Hub-Server: lobby", "Hub-Server: nowhere").run("join alice survival bungecore.hub", "alice: /hub");
        assertShows(out, "[alice] Hub server found in config does not exist.");
    }

    @Test
    void setMotdChangesThePingAndMaxSlotsSetItsMaximum() throws Exception {
        StandIn proxy = new StandIn().config("Max-Slots: 100", "Max-Slots: 7");
        // The stored line starts with a space, as the written config shows, so each ping line has
        // two spaces. The player count reads 1 of Max-Slots 7.
        String out = proxy.run("join alice lobby", "setmotd 1 First line", "setmotd 2 Second line", "ping", "setmotd");
        assertShows(out, "[console] MOTD line 1 is now: First line", "[ping]  First line\n[ping]  Second line\n[ping] players 1/7",
                "[console] Usage: /setmotd <1|2> <text>");
        assertShows(Files.readString(proxy.data("config.yml")), "Line-1: ' First line'");
    }

    @Test
    void maintenanceKicksAndRefusesPlayersAndChangesThePing() throws Exception {
        StandIn proxy = new StandIn();
        // alice holds * and is not kicked when maintenance starts. carl is refused while it lasts,
        // and the maintenance MOTD is written as Line1, not Line-1.
        String out = proxy.run("join alice lobby *", "join bob lobby", "maintenance", "join carl lobby", "ping",
                "setmotd maintenance 1 Fixing things", "ping", "maintenance", "join dave lobby", "ping");
        assertShows(out, "[console] Maintenance enabled.", "[bob kicked] The network is now under maintenance.",
                "[carl kicked] The network is under maintenance.", "[ping] Under maintenance\n[ping] Back soon\n[ping] players 1/100\n[ping] version Maintenance (2)",
                "[ping]  Fixing things\n[ping] Back soon", "[console] Maintenance disabled.", "[dave -> lobby]",
                "[ping] A BungeCore network\n[ping] Welcome!\n[ping] players 2/100\n[ping] version BungeeCord 1.20.1 (763)");
        assertHidden(out, "[alice kicked]", "[carl -> lobby]");
        assertShows(Files.readString(proxy.data("config.yml")), "Line1: ' Fixing things'");

        // A third toggle, in a new process, turns maintenance on. The refusal of frank in the next
        // process shows that the state is kept across a restart.
        proxy.run("maintenance");
        out = proxy.run("join frank lobby");
        assertShows(out, "[frank kicked] The network is under maintenance.");
    }

    @Test
    void announcerSendsTitlesToAllOrOneServer() throws Exception {
        // On survival only bob gets the title and the chat line.
        String out = new StandIn().run("join alice lobby bungecore.announcer", "join bob survival", "alice: /announcer survival Hey you there",
                "announcer all News for all", "announcer nowhere Hey you", "alice: /announcer");
        assertShows(out, "[bob title] Hey | you there", "[bob] [Hey] you there", "[alice title] News | for all", "[bob title] News | for all",
                "[alice] [News] for all", "[console] The server nowhere does not exist.", "[alice] Usage: /announcer <all|server> <title> <message>");
        assertHidden(out, "[alice title] Hey", "[alice] [Hey]");
    }

    @Test
    void serverFullRefusesPlayersPastMaxSlots() throws Exception {
        // With Max-Slots 2 the third plain join is kicked, but bungecore.serverfulljoin lets dave
        // in past the limit.
        String out = new StandIn().config("Max-Slots: 100", "Max-Slots: 2").run("join alice lobby", "join bob lobby", "join carl lobby",
                "join dave lobby bungecore.serverfulljoin", "alice: /survival");
        assertShows(out, "[bob -> lobby]", "[carl kicked] The server is full.", "[dave -> lobby]", "[alice -> survival]");
        assertHidden(out, "[carl -> lobby]", "[alice kicked]");
    }

    @Test
    void commandsOfCommandsYmlAnswerByType() throws Exception {
        // /discord answers with text, /survival connects, and /vote checks a permission before
        // running a backend command. /discordia and /votes only start like configured names, so
        // they pass through.
        String out = new StandIn().run("join alice lobby bungecore.vote", "join bob lobby", "bob: /discord", "bob: /survival", "bob: /vote", "alice: /vote",
                "bob: /discordia", "bob: /votes");
        assertShows(out, "[bob] Join our Discord: discord.example.org", "[bob -> survival]\n[bob] Sending you to survival",
                "[bob] You may not vote.", "[alice] Opening the vote menu\n[alice to lobby] /votemenu open",
                "[bob to survival] /discordia", "[bob to survival] /votes");
        assertHidden(out, "to lobby] /discord", "[bob to survival] /votemenu");
        assertEquals(1, StandIn.count(out, "[bob] You may not vote."));

        // edit starts from the bundled commands.yml here, so the survival target is changed before
        // the first start.
        out = new StandIn().edit("commands.yml", "server: survival", "server: nowhere").run("join bob lobby", "bob: /survival");
        assertShows(out, "[bob] Error, the server was not found in the server list.");
    }

    @Test
    void blockedCommandsAreCancelledUnlessBypassed() throws Exception {
        // /plugins and /VERSION now are both refused for bob, so case and arguments are ignored.
        // alice's bypass lets /plugins through to lobby.
        String out = new StandIn().run("join alice lobby bungecore.blockcommands.bypass", "join bob lobby", "bob: /plugins", "bob: /VERSION now", "alice: /plugins");
        assertEquals(2, StandIn.count(out, "[bob] This command is blocked."));
        assertShows(out, "[alice to lobby] /plugins");
        assertHidden(out, "[bob to lobby]", "[alice] This command");
    }
}
