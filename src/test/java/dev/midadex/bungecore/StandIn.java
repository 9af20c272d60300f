package dev.midadex.bungecore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the built plug-in jar in the BungeeCord stand-in as the README's start command does: a proxy
 * process in a folder of its own, with servers lobby and survival, fed typed lines.
 */
final class StandIn {

    final Path dir;
    final List<String> javaOptions = new ArrayList<>();

    StandIn() throws IOException {
        dir = Files.createTempDirectory("bungecore");
        Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Path.of("target/BungeCore.jar"), dir.resolve("plugins/BungeCore.jar"));
    }

    /** A file of the plug-in's data folder. */
    Path data(String name) {
        return dir.resolve("plugins/BungeCore").resolve(name);
    }

    /** Writes the bundled config.yml to the data folder with each pair of texts replaced. */
    StandIn config(String... replacements) throws IOException {
        String config = Files.readString(Path.of("src/main/resources/config.yml"));
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(config.contains(replacements[i]), replacements[i]);
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Files.createDirectories(data(""));
        Files.writeString(data("config.yml"), config);
        return this;
    }

    /** Starts the proxy, types the lines, keeps it running for the given milliseconds and gives all it printed. */
    String runFor(long millis, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        command.addAll(javaOptions);
        command.addAll(List.of("-jar", new File("stubs/target/BungeeCord.jar").getAbsolutePath(), "lobby", "survival"));
        File out = dir.resolve("out.txt").toFile();
        Process proxy = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
        try (OutputStream in = proxy.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            Thread.sleep(millis);
        }
        assertTrue(proxy.waitFor(60, TimeUnit.SECONDS), "the proxy did not stop");
        return Files.readString(out.toPath());
    }

    String run(String... lines) throws Exception {
        return runFor(0, lines);
    }

    static void assertShows(String output, String... lines) {
        for (String line : lines) {
            assertTrue(output.contains(line + System.lineSeparator()), () -> "expected «" + line + "» in:\n" + output);
        }
    }
}
