/*
 * Holds the plugin's runtime state in memory: a maintenance flag filled from Maintenance.Enabled
 * by loadMaintenance, two sets of player UUIDs named social and staff, and a map from a player to
 * the player they reply to. The concurrent collections can be used from several threads. Nothing
 * is written back, so setMaintenance lasts only until the next loadMaintenance.
 */
package dev.midadex.bungecore.managers;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Manager {

    private boolean maintenance;
    private Set<UUID> social = ConcurrentHashMap.newKeySet();
    private Set<UUID> staff = ConcurrentHashMap.newKeySet();
    /**
     * Key is the player, value the reply target; addReply for a key that is already present
     * replaces the old target.
     */
    private Map<UUID, UUID> reply = new ConcurrentHashMap<>();

    public void loadMaintenance(FileManager config) {
        // A missing key gives false unless the file's defaults supply a value.
        maintenance = config.getFile().getBoolean("Maintenance.Enabled");
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    public boolean isSocial(UUID player) {
        return social.contains(player);
    }

    public void addSocial(UUID player) {
        social.add(player);
    }

    public void removeSocial(UUID player) {
        social.remove(player);
    }

    public boolean isStaff(UUID player) {
        return staff.contains(player);
    }

    public void addStaff(UUID player) {
        staff.add(player);
    }

    public void removeStaff(UUID player) {
        staff.remove(player);
    }

    public boolean isReply(UUID player) {
        return reply.containsKey(player);
    }

    public void addReply(UUID player, UUID target) {
        reply.put(player, target);
    }

    public void removeReply(UUID player) {
        reply.remove(player);
    }

    // The UUID of the player that the given player replies to
    public UUID getTarget(UUID player) {
        // Null when the player has no entry.
        return reply.get(player);
    }
}
