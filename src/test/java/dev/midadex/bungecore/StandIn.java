package dev.midadex.bungecore;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import hastebin.HastebinServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the built plug-in jar in the BungeeCord stand-in as the README's start command does: a proxy
 * process in a folder of its own, with servers lobby and survival, fed typed lines, its pastes going
 * to a paste stand-in on this machine.
 */
final class StandIn {

    /**
     * One paste server for the whole test JVM; port 0 takes any free port.
     */
    private static final HastebinServer PASTES;

    static {
        try {
            PASTES = new HastebinServer(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    final Path dir;
    private Process proxy;
    private OutputStream input;

    StandIn() throws IOException {
        dir = Files.createTempDirectory("bungecore");
        Files.createDirectories(dir.resolve("plugins"));
        // Needs the packaged jar in target. Each instance gets its own temp folder, so tests share
        // no data.
        Files.copy(Path.of("target/BungeCore.jar"), dir.resolve("plugins/BungeCore.jar"));
    }

    /** A file of the plug-in's data folder. */
    Path data(String name) {
        return dir.resolve("plugins/BungeCore").resolve(name);
    }

    /** Writes a bundled file (or the data folder's, once written) to the data folder with each pair of texts replaced. */
    StandIn edit(String file, String... replacements) throws IOException {
        // Reading the data-folder copy once it exists lets successive edits stack.
        Path from = Files.exists(data(file)) ? data(file) : Path.of("src/main/resources", file);
        String text = Files.readString(from);
        for (int i = 0; i < replacements.length; i += 2) {
            // A search text that is no longer there fails here instead of leaving the file
            // unedited.
            assertTrue(text.contains(replacements[i]), replacements[i]);
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.createDirectories(data(""));
        Files.writeString(data(file), text);
        return this;
    }

    StandIn config(String... replacements) throws IOException {
        return edit("config.yml", replacements);
    }

    StandIn start() throws IOException {
        // The system property points the plug-in's pastes at PASTES.
        List<String> command = List.of(System.getProperty("java.home") + "/bin/java",
                "-Dbungecore.hastebin=http://127.0.0.1:" + PASTES.getPort(),
                "-jar", new File("stubs/target/BungeeCord.jar").getAbsolutePath(), "lobby", "survival");
        // Deleting the last run's output makes output() and stop() show only this start, which
        // restart tests rely on.
        Files.deleteIfExists(dir.resolve("out.txt"));
        proxy = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        input = proxy.getOutputStream();
        return this;
    }

    StandIn type(String... lines) throws IOException {
        for (String line : lines) {
            input.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        input.flush();
        return this;
    }

    String output() throws IOException {
        return Files.readString(dir.resolve("out.txt"));
    }

    /** Waits until the output holds a match of the pattern. */
    StandIn await(String regex) throws Exception {
        // Polls every 50 ms for up to 20 s, rereading the file each round.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (Pattern.compile(regex).matcher(output()).find()) {
                return this;
            }
        }
        return fail("no «" + regex + "» in:\n" + output());
    }

    /** Ends the input, waits for the proxy to stop and gives all that it printed. */
    String stop() throws Exception {
        input.close();
        assertTrue(proxy.waitFor(60, TimeUnit.SECONDS), "the proxy did not stop");
        return output();
    }

    String run(String... lines) throws Exception {
        return start().type(lines).stop();
    }

    static void assertShows(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), () -> "expected «" + text + "» in:\n" + output);
        }
    }

    static void assertHidden(String output, String... texts) {
        for (String text : texts) {
            assertTrue(!output.contains(text), () -> "unexpected «" + text + "» in:\n" + output);
        }
    }

    static int count(String output, String text) {
        // The -1 limit keeps trailing empty parts, so a match at the very end counts: "a,b," split
        // on "," gives 3 parts, count 2.
        return output.split(Pattern.quote(text), -1).length - 1;
    }

    /** The text of the paste whose link the line starting with the prefix shows. */
    static String paste(String output, String prefix) throws IOException {
        // Only the first link after the prefix is read.
        Matcher link = Pattern.compile(Pattern.quote(prefix) + " (http://\\S+)").matcher(output);
        assertTrue(link.find(), () -> "no paste link after «" + prefix + "» in:\n" + output);
        try (InputStream in = new URL(link.group(1)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
