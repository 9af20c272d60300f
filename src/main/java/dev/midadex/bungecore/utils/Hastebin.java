package dev.midadex.bungecore.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Client of a hastebin paste server; the system property bungecore.hastebin sets its address
public class Hastebin {

    private static final Pattern KEY = Pattern.compile("\"key\"\\s*:\\s*\"([^\"]+)\"");

    // Posts the text as a new paste and gives its link, or the link of its raw text
    public String post(String text, boolean raw) throws IOException {
        String base = System.getProperty("bungecore.hastebin", "https://hastebin.com");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/documents").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            answer = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
        Matcher key = KEY.matcher(answer);
        if (!key.find()) {
            throw new IOException("No paste key in the answer of " + base + ": " + answer);
        }
        return base + (raw ? "/raw/" : "/") + key.group(1);
    }
}
