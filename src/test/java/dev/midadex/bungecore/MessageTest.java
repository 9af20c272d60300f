/*
 * Tests private messages on the proxy. /msg and /reply show the text to sender and receiver in
 * their own formats, and social spy copies it to a player who toggles it. Quitting clears reply
 * partners, and input that cannot be delivered gets a usage or error line.
 */
package dev.midadex.bungecore;

import static dev.midadex.bungecore.StandIn.assertHidden;
import static dev.midadex.bungecore.StandIn.assertShows;

import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void msgAndReplyReachThePartnerAndTheSpy() throws Exception {
        // The spy holds every permission (*) and sees both directions, while the two partners are
        // on different servers.
        String out = new StandIn().run("join alice lobby bungecore.msg", "join bob survival bungecore.msg", "join spy lobby *",
                "spy: /socialspy", "alice: /msg bob hi bob", "bob: /reply hi alice");
        assertShows(out, "[alice] [me -> bob] hi bob", "[bob] [alice -> me] hi bob", "[spy] [Spy] alice -> bob: hi bob",
                "[bob] [me -> alice] hi alice", "[alice] [bob -> me] hi alice", "[spy] [Spy] bob -> alice: hi alice");
    }

    @Test
    void socialSpyTogglesOnAndOff() throws Exception {
        String out = new StandIn().run("join alice lobby bungecore.msg", "join bob lobby", "join spy lobby *",
                "spy: /socialspy", "spy: /socialspy", "alice: /msg bob secret");
        assertShows(out, "[spy] Social spy enabled.", "[spy] Social spy disabled.", "[bob] [alice -> me] secret");
        assertHidden(out, "[Spy]");
    }

    @Test
    void quitForgetsTheReplyPartnerOfTheLeavingPlayer() throws Exception {
        // After bob quits, alice's /reply finds him offline. Rejoining does not bring back his
        // partner, so his /reply has nobody, and neither text is delivered.
        String out = new StandIn().run("join alice lobby bungecore.msg", "join bob lobby bungecore.msg", "alice: /msg bob hi",
                "quit bob", "alice: /reply still there?", "join bob lobby bungecore.msg", "bob: /reply back");
        assertShows(out, "[alice] That player is not online.", "[bob] You have nobody to reply to.");
        assertHidden(out, "still there?", "back");
    }

    @Test
    void msgAndReplyRefuseWhatTheyCannotDeliver() throws Exception {
        // "/msg ALICE" is still refused as a message to oneself, so the name check ignores case.
        // Every line here is refused, so bob, though online, receives nothing.
        String out = new StandIn().run("join alice lobby bungecore.msg", "join bob lobby bungecore.msg",
                "alice: /msg", "alice: /reply", "alice: /reply anyone?", "alice: /msg ALICE me", "alice: /msg ghost hi", "alice: /msg bob");
        assertShows(out, "[alice] Usage: /msg <player> <message>", "[alice] Usage: /reply <message>", "[alice] You have nobody to reply to.",
                "[alice] You cannot message yourself.", "[alice] That player is not online.", "[alice] Write a message.");
        assertHidden(out, "[bob] ");
    }
}
