/*
 * Tests reports and requests. A report reaches staff with a clickable command to join the reported
 * server and is stored under the reported player in players.yml, where staff can paste or clear
 * it. Requests reach staff only, and both kinds wait out their configured cooldowns.
 */
package dev.midadex.bungecore;

import static dev.midadex.bungecore.StandIn.assertHidden;
import static dev.midadex.bungecore.StandIn.assertShows;
import static dev.midadex.bungecore.StandIn.count;
import static dev.midadex.bungecore.StandIn.paste;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ReportTest {

    /**
     * Shared first join: alice on lobby with only the report and request permissions.
     */
    private static final String PLAYERS = "join alice lobby bungecore.report bungecore.request";

    @Test
    void reportReachesStaffWithTheTeleportLineAndIsKept() throws Exception {
        StandIn proxy = new StandIn();
        String out = proxy.run(PLAYERS, "join bob survival", "join staff survival *", "alice: /report bob flying around");
        assertShows(out, "[staff] [Report] alice reported bob on lobby", "[staff] Reason: flying around",
                "[staff] [Click to go to the server] </reportteleportserver lobby>", "[alice] Your report has been sent to the staff.");
        assertHidden(out, "[bob] [Report]");
        // Each report is stored as a list entry "reason : reporter" under the reported player's
        // name.
        assertShows(Files.readString(proxy.data("players.yml")), "bob:", "- 'flying around : alice'");
    }

    @Test
    void reportTeleportMovesStaffToTheServer() throws Exception {
        String out = new StandIn().run(PLAYERS, "join staff survival *", "staff: /reportteleportserver lobby",
                "staff: /reportteleportserver nowhere", "staff: /reportteleportserver", "alice: /reportteleportserver survival");
        assertShows(out, "[staff -> lobby]", "[staff] Server nowhere does not exist.", "[staff] Usage: /reportteleportserver <server>",
                "[alice] You may not use this command.");
        assertHidden(out, "[alice -> survival]");
    }

    @Test
    void getReportsPastesTheReportsKeptOverARestart() throws Exception {
        StandIn proxy = new StandIn();
        proxy.run(PLAYERS, "join bob lobby", "alice: /report bob flying");
        // This is a second process on the same folder, so the report read back comes from
        // players.yml. The paste holds a heading line and one line per report.
        String out = proxy.run("join staff lobby *", "staff: /getreports bob", "getreports bob");
        assertShows(out, "[staff] Generating the reports of bob...", "[console] Generating the reports of bob...");
        assertEquals("Reports of: bob\nflying : alice", paste(out, "[staff]"));
        assertEquals("Reports of: bob\nflying : alice", paste(out, "[console]"));
    }

    @Test
    void clearReportsEmptiesThem() throws Exception {
        StandIn proxy = new StandIn();
        String out = proxy.run(PLAYERS, "join bob lobby", "alice: /report bob flying", "clearreports bob", "getreports bob");
        assertShows(out, "[console] The reports of bob have been cleared.", "[console] bob has no reports.");
        // Clearing removes the player's key from players.yml altogether.
        assertHidden(Files.readString(proxy.data("players.yml")), "bob");
    }

    @Test
    void requestReachesStaffOnly() throws Exception {
        String out = new StandIn().run(PLAYERS, "join bob lobby", "join staff survival *", "alice: /request need help");
        assertShows(out, "[staff] [Request] alice on lobby: need help", "[alice] Your request has been sent to the staff.");
        assertHidden(out, "[bob] [Request]");
    }

    @Test
    void reportAndRequestWaitForTheirCooldowns() throws Exception {
        // Both cooldowns are set to 2 seconds so the test can outlast them.
        StandIn proxy = new StandIn().config("Report-Cooldown: 60", "Report-Cooldown: 2", "Request-Cooldown: 60", "Request-Cooldown: 2").start();
        proxy.type(PLAYERS, "join bob lobby", "join staff lobby *");
        // The second report and request fall inside the cooldown. Waiting for "next request" makes
        // sure all four lines were handled before the sleep.
        proxy.type("alice: /report bob one", "alice: /request one", "alice: /report bob two", "alice: /request two")
                .await("next request");
        // This is just past the 2 s cooldown, so the third report and request are accepted.
        Thread.sleep(2100);
        String out = proxy.type("alice: /report bob three", "alice: /request three").stop();
        // Refused right after the first, the wait rounds up to 2 s, e.g. 1990 ms left gives 2.
        assertShows(out, "[alice] Wait 2 seconds before your next report.", "[alice] Wait 2 seconds before your next request.",
                "[staff] Reason: three", "[staff] [Request] alice on lobby: three");
        assertHidden(out, "Reason: two", "lobby: two");
        // Reports one and three reach staff, and two is refused.
        assertEquals(2, count(out, "[staff] [Report]"));
    }

    @Test
    void reportsRefuseWhatTheyCannotDo() throws Exception {
        StandIn proxy = new StandIn();
        // A self-report, an offline target and a missing reason are refused, and the console gets
        // usage lines.
        String out = proxy.run(PLAYERS, "join staff lobby *", "alice: /report alice me", "alice: /report ghost cheats", "alice: /report bob",
                "alice: /request", "getreports", "clearreports", "staff: /getreports nobody", "staff: /clearreports nobody");
        assertShows(out, "[alice] That player is not online.", "[alice] Usage: /report <player> <reason>", "[alice] Usage: /request <message>",
                "[console] Usage: /getreports <player>", "[console] Usage: /clearreports <player>", "[staff] nobody has no reports.");
        // getreports and clearreports of an unknown name give the same line.
        assertEquals(2, count(out, "[staff] nobody has no reports."));
        assertHidden(out, "[staff] [Report]", "[alice] Your report");
    }
}
