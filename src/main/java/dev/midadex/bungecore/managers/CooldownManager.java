/*
 * Keeps, per player, the time a report and a request was last started, and turns a start time into
 * the whole seconds left of a cooldown whose length is read from the config on every query. An
 * entry stays until its remove method is called.
 */
package dev.midadex.bungecore.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CooldownManager {

    private FileManager config;
    private Map<UUID, Long> reports = new ConcurrentHashMap<>();
    private Map<UUID, Long> requests = new ConcurrentHashMap<>();

    public CooldownManager(FileManager config) {
        this.config = config;
    }

    public void addReport(UUID player) {
        reports.put(player, System.currentTimeMillis());
    }

    public boolean isReport(UUID player) {
        return reports.containsKey(player);
    }

    // Whole seconds left of the report cooldown, 0 or less once it is over
    public long getReportCooldown(UUID player) {
        return secondsLeft(reports.get(player), "Config.Report-Cooldown");
    }

    public void removeReport(UUID player) {
        reports.remove(player);
    }

    public void addRequest(UUID player) {
        requests.put(player, System.currentTimeMillis());
    }

    public boolean isRequest(UUID player) {
        return requests.containsKey(player);
    }

    // Whole seconds left of the request cooldown, 0 or less once it is over
    public long getRequestCooldown(UUID player) {
        return secondsLeft(requests.get(player), "Config.Request-Cooldown");
    }

    public void removeRequest(UUID player) {
        requests.remove(player);
    }

    private long secondsLeft(long started, String cooldownPath) {
        // The configured seconds are multiplied by 1000L so the product is a long; e.g. a 60 s
        // cooldown started 1500 ms ago leaves 58500 ms. The start time is unboxed, so the player
        // needs an entry.
        long millisLeft = started + config.getFile().getInt(cooldownPath) * 1000L - System.currentTimeMillis();
        // Rounds up, so 58500 ms gives 59 and -400 ms gives 0.
        return (long) Math.ceil(millisLeft / 1000.0);
    }
}
