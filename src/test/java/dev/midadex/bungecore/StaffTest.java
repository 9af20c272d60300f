/*
 * Tests staff chat and staff join and leave notices, each in its own proxy process. Staff lines
 * reach alice, who holds *, but not bob, who may only send, nor carl.
 */
package dev.midadex.bungecore;

import static dev.midadex.bungecore.StandIn.assertHidden;
import static dev.midadex.bungecore.StandIn.assertShows;

import org.junit.jupiter.api.Test;

class StaffTest {

    @Test
    void staffChatReachesStaffAndItsModeTakesPlainChat() throws Exception {
        // In staff chat mode alice's plain chat goes to staff instead of the server, even a line
        // mentioning /sc. A second /sc turns the mode off.
        String out = new StandIn().run("join alice lobby *", "join bob lobby bungecore.staffchat", "join carl lobby",
                "bob: /staffchat hello staff", "staffchat from the console", "alice: /sc", "alice: just for staff", "alice: use /sc or /staffchat", "alice: /sc", "alice: for all",
                "staffchat");
        assertShows(out, "[alice] [Staff] [lobby] bob: hello staff", "[alice] [Staff] Console: from the console",
                "[alice] Staff chat mode enabled", "[alice] [Staff] [lobby] alice: just for staff", "[alice] [Staff] [lobby] alice: use /sc or /staffchat",
                "[alice] Staff chat mode disabled.",
                "[alice to lobby] for all", "[console] Usage: /staffchat <message>");
        assertHidden(out, "[bob] [Staff]", "[carl] [Staff]", "to lobby] just for staff", "to lobby] use /sc");
    }

    @Test
    void staffJoinAndLeaveAreAnnouncedToStaff() throws Exception {
        // bob, who has the staffjoin permission, sees his own join notice, and carl's join and
        // quit raise none.
        String out = new StandIn().run("join alice lobby *", "join bob survival bungecore.staffjoin bungecore.staffleave", "join carl lobby",
                "quit bob", "quit carl");
        assertShows(out, "[alice] [Staff] bob joined survival", "[bob] [Staff] bob joined survival", "[alice] [Staff] bob left survival");
        assertHidden(out, "carl joined", "carl left", "[carl] [Staff]");
    }
}
