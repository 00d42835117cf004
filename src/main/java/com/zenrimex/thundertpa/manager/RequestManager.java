/*
 * Holds all pending teleport requests in memory and runs each one from creation, by sendRequest or
 * sendRequestToAll, to its end by expiry, accept, deny, cancel or quit cleanup. Each request is
 * stored twice, in the target's incoming list and the sender's outgoing list, and every ending
 * path removes it from both maps; all paths other than expiry also cancel its scheduled expiry
 * task. Sending is gated by a per-sender cooldown, the target's toggle flag and a cap on queued
 * incoming requests per target. An accepted request goes to the teleport manager's startTeleport.
 * State lives in plain HashMaps and a HashSet with no locking, and the expiry callbacks come from
 * runTaskLater, which runs them on the main server thread.
 */
package com.zenrimex.thundertpa.manager;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.data.RequestType;
import com.zenrimex.thundertpa.data.TeleportRequest;
import com.zenrimex.thundertpa.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RequestManager {

    private final ThunderTPA plugin;

    /** Incoming requests, keyed by the target (recipient). */
    private final Map<UUID, List<TeleportRequest>> incoming = new HashMap<>();
    /** Outgoing requests, keyed by the sender. */
    private final Map<UUID, List<TeleportRequest>> outgoing = new HashMap<>();
    /** Cooldown tracking: sender UUID -> last request timestamp. */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /** Players who have toggled /tpa off. */
    private final Set<UUID> toggledOff = new HashSet<>();

    public RequestManager(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    /* ---------------- Toggle ---------------- */

    public boolean isToggledOff(UUID uuid) {
        return toggledOff.contains(uuid);
    }

    /** @return true if after toggling, the player now accepts requests. */
    public boolean toggle(UUID uuid) {
        // A player absent from the set accepts requests, so the first call for a fresh UUID adds
        // it and returns false, and the next call removes it and returns true.
        if (toggledOff.contains(uuid)) {
            toggledOff.remove(uuid);
            return true;
        }
        toggledOff.add(uuid);
        return false;
    }

    /* ---------------- Cooldown ---------------- */

    public long getRemainingCooldown(UUID sender) {
        // A sender with no recorded request reads as timestamp 0, so elapsed is huge and the
        // result is 0; a configured cooldown of 0 also always yields 0.
        long last = cooldowns.getOrDefault(sender, 0L);
        long cooldownMillis = plugin.getConfigManager().getCooldown() * 1000L;
        long elapsed = System.currentTimeMillis() - last;
        long remainingMillis = cooldownMillis - elapsed;
        // Leftover milliseconds become whole seconds. With a 10 s cooldown and 2500 ms elapsed,
        // 7500 ms remain, so the result is 7500 / 1000 + 1 = 8. Once elapsed reaches the full
        // cooldown, the result is 0.
        return remainingMillis > 0 ? (remainingMillis / 1000L) + 1 : 0;
    }

    /* ---------------- Sending ---------------- */

    /** Sends a single-target teleport request. */
    public void sendRequest(Player sender, Player target, RequestType type) {
        UUID senderId = sender.getUniqueId();
        UUID targetId = target.getUniqueId();

        // Cooldown check
        long remaining = getRemainingCooldown(senderId);
        if (remaining > 0) {
            sender.sendMessage(MessageUtil.message("cooldown",
                    Map.of("%seconds%", String.valueOf(remaining))));
            return;
        }

        // Toggle check
        if (isToggledOff(targetId)) {
            sender.sendMessage(MessageUtil.message("toggle-off-target",
                    Map.of("%player%", target.getName())));
            return;
        }

        // Max requests received per target
        List<TeleportRequest> targetRequests = incoming.computeIfAbsent(targetId, k -> new ArrayList<>());
        int max = plugin.getConfigManager().getMaxRequestsReceived();
        // A target already holding max pending requests gets no more; with max 5, the sixth is
        // refused, and a configured max of 0 or less refuses every request. computeIfAbsent above
        // leaves an empty list in the map even when the request is refused.
        if (targetRequests.size() >= max) {
            sender.sendMessage(MessageUtil.message("request-queue-full",
                    Map.of("%player%", target.getName())));
            return;
        }

        // Cancel any existing outgoing request from this sender (replace it)
        cancelOutgoingSilently(senderId);

        // Create the request
        TeleportRequest request = new TeleportRequest(senderId, targetId, type);
        // Replacing happens only after every check has passed, so a refused attempt keeps the
        // sender's earlier request alive. The cooldown clock starts only on success.
        targetRequests.add(request);
        outgoing.computeIfAbsent(senderId, k -> new ArrayList<>()).add(request);
        cooldowns.put(senderId, System.currentTimeMillis());

        // Timeout task
        int timeout = plugin.getConfigManager().getRequestTimeout();
        // The timeout is in seconds and the scheduler counts ticks at 20 per second, so 60 s
        // becomes a 1200-tick delay. The task handle is stored on the request so accept, deny and
        // cancel can stop it.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> expireRequest(request), timeout * 20L);
        request.setExpiryTask(task);

        // Notify sender
        sender.sendMessage(MessageUtil.message(type == RequestType.TPA ? "request-sent" : "request-sent-here",
                Map.of("%player%", target.getName(),
                        "%seconds%", String.valueOf(timeout))));

        // Notify target with clickable buttons
        sendClickableRequest(target, sender, type, timeout, false);

        if (plugin.getConfigManager().isSoundEnabled()) {
            playSound(target, "request-received");
        }
    }

    /** Sends a /tpaall request to every online player. Returns the count notified. */
    public int sendRequestToAll(Player sender) {
        // Returns -1 when the cooldown blocks the broadcast; otherwise it returns the number of
        // players notified, which may be 0.
        UUID senderId = sender.getUniqueId();

        long remaining = getRemainingCooldown(senderId);
        if (remaining > 0) {
            sender.sendMessage(MessageUtil.message("cooldown",
                    Map.of("%seconds%", String.valueOf(remaining))));
            return -1;
        }

        // Cancel existing outgoing requests from this sender
        cancelOutgoingSilently(senderId);

        // By this point the sender's earlier outgoing requests are already gone, even if the loop
        // below ends up notifying nobody.
        int timeout = plugin.getConfigManager().getRequestTimeout();
        int max = plugin.getConfigManager().getMaxRequestsReceived();
        int notified = 0;

        // Each other online player who has not toggled off and whose incoming queue is below the
        // cap gets a separate TPAHERE request with its own expiry task, so whoever accepts is
        // pulled to the sender.
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(sender)) continue;
            UUID targetId = target.getUniqueId();
            if (isToggledOff(targetId)) continue;

            List<TeleportRequest> targetRequests = incoming.computeIfAbsent(targetId, k -> new ArrayList<>());
            if (targetRequests.size() >= max) continue;

            TeleportRequest request = new TeleportRequest(senderId, targetId, RequestType.TPAHERE);
            targetRequests.add(request);
            outgoing.computeIfAbsent(senderId, k -> new ArrayList<>()).add(request);

            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> expireRequest(request), timeout * 20L);
            request.setExpiryTask(task);

            sendClickableRequest(target, sender, RequestType.TPAHERE, timeout, true);
            if (plugin.getConfigManager().isSoundEnabled()) {
                playSound(target, "request-received");
            }
            notified++;
        }

        // The cooldown starts only when at least one player was reached, so a broadcast that
        // reached nobody can be retried at once.
        if (notified > 0) {
            cooldowns.put(senderId, System.currentTimeMillis());
            sender.sendMessage(MessageUtil.message("tpaall-sent",
                    Map.of("%count%", String.valueOf(notified))));
        } else {
            sender.sendMessage(MessageUtil.message("tpaall-no-players"));
        }
        return notified;
    }

    /**
     * Sends the target a block of five messages: a blank line, the header, the accept and deny
     * buttons, a footer with the timeout, then another blank line. Broadcast requests use their
     * own header whatever the type. The buttons run /tpaccept or /tpdeny with the sender's name,
     * which findRequest matches case-insensitively, so a click picks this sender's request rather
     * than the newest one.
     */
    private void sendClickableRequest(Player target, Player sender, RequestType type, int timeout, boolean broadcast) {
        String headerKey;
        if (broadcast) {
            headerKey = "request-received-broadcast-header";
        } else {
            headerKey = type == RequestType.TPA ? "request-received-header" : "request-received-here-header";
        }
        Component headerComponent = MessageUtil.message(headerKey, Map.of("%player%", sender.getName()));

        // Button text and hover text come from the buttons section and fall back to empty strings
        // when missing.
        String acceptRaw = plugin.getConfigManager().getButton("accept");
        String denyRaw = plugin.getConfigManager().getButton("deny");
        String acceptHover = plugin.getConfigManager().getButton("accept-hover");
        String denyHover = plugin.getConfigManager().getButton("deny-hover");

        Component acceptBtn = MessageUtil.parse(acceptRaw)
                .hoverEvent(HoverEvent.showText(MessageUtil.parse(acceptHover)))
                .clickEvent(ClickEvent.runCommand("/tpaccept " + sender.getName()));
        Component denyBtn = MessageUtil.parse(denyRaw)
                .hoverEvent(HoverEvent.showText(MessageUtil.parse(denyHover)))
                .clickEvent(ClickEvent.runCommand("/tpdeny " + sender.getName()));

        Component footer = MessageUtil.message("request-received-footer",
                Map.of("%seconds%", String.valueOf(timeout)));

        target.sendMessage(Component.empty());
        target.sendMessage(headerComponent);
        // Both buttons share one chat line, separated by four spaces.
        target.sendMessage(acceptBtn.append(Component.text("    ")).append(denyBtn));
        target.sendMessage(footer);
        target.sendMessage(Component.empty());
    }

    /* ---------------- Expiry ---------------- */

    private void expireRequest(TeleportRequest request) {
        // Only act if this request still exists for the target
        List<TeleportRequest> list = incoming.get(request.getTarget());
        // remove returns false when accept, deny, cancel or cleanup has already taken the request
        // out, so a late-firing task then does nothing.
        if (list == null || !list.remove(request)) return;

        List<TeleportRequest> senderOutgoing = outgoing.get(request.getSender());
        if (senderOutgoing != null) senderOutgoing.remove(request);

        // Either side may be offline by now; whoever is still online is told, with ??? in place of
        // a name that can't be looked up.
        Player sender = Bukkit.getPlayer(request.getSender());
        Player target = Bukkit.getPlayer(request.getTarget());
        if (sender != null) {
            sender.sendMessage(MessageUtil.message("request-expired-sender",
                    Map.of("%player%", target != null ? target.getName() : "???")));
        }
        if (target != null) {
            target.sendMessage(MessageUtil.message("request-expired-target",
                    Map.of("%player%", sender != null ? sender.getName() : "???")));
        }
    }

    /* ---------------- Accept / Deny ---------------- */

    /**
     * Accepts a pending request. If senderNameOrNull is null or empty, accepts the most recent one.
     * @return true if a request was accepted
     */
    public boolean acceptRequest(Player target, String senderNameOrNull) {
        // A null list and an empty list both mean there is nothing to accept; emptied lists stay
        // in the map after their last request is removed.
        List<TeleportRequest> list = incoming.get(target.getUniqueId());
        if (list == null || list.isEmpty()) {
            target.sendMessage(MessageUtil.message("no-pending-request"));
            return false;
        }

        TeleportRequest request = findRequest(list, senderNameOrNull, target);
        // findRequest has already told the target why when it returns null.
        if (request == null) return false;

        // The request is taken out of both maps and its timer cancelled before the sender's online
        // check, so a request from a sender who is no longer online is used up and the call
        // returns false.
        list.remove(request);
        List<TeleportRequest> senderOutgoing = outgoing.get(request.getSender());
        if (senderOutgoing != null) senderOutgoing.remove(request);
        request.cancelExpiryTask();

        Player sender = Bukkit.getPlayer(request.getSender());
        if (sender == null) {
            // The name in this message is the argument given, or an empty string when none was
            // given.
            target.sendMessage(MessageUtil.message("player-not-found",
                    Map.of("%player%", senderNameOrNull == null ? "" : senderNameOrNull)));
            return false;
        }

        target.sendMessage(MessageUtil.message("request-accepted-target",
                Map.of("%player%", sender.getName())));
        sender.sendMessage(MessageUtil.message("request-accepted-sender",
                Map.of("%player%", target.getName())));

        if (plugin.getConfigManager().isSoundEnabled()) {
            playSound(sender, "request-accepted");
            playSound(target, "request-accepted");
        }

        // Determine who actually gets teleported
        Player toTeleport = request.getType() == RequestType.TPA ? sender : target;
        Player destination = request.getType() == RequestType.TPA ? target : sender;

        // startTeleport receives the player to move first and the destination second. For TPA, the
        // sender moves to the target; for TPAHERE, the target moves to the sender. For example,
        // accepting a /tpaall request pulls the accepter to the broadcaster.
        plugin.getTeleportManager().startTeleport(toTeleport, destination);
        return true;
    }

    /**
     * Uses the same lookup and removal as acceptRequest but returns true whenever a request was
     * found, even if its sender is offline; only the sender hears the deny sound.
     */
    public boolean denyRequest(Player target, String senderNameOrNull) {
        List<TeleportRequest> list = incoming.get(target.getUniqueId());
        if (list == null || list.isEmpty()) {
            target.sendMessage(MessageUtil.message("no-pending-request"));
            return false;
        }

        TeleportRequest request = findRequest(list, senderNameOrNull, target);
        if (request == null) return false;

        list.remove(request);
        List<TeleportRequest> senderOutgoing = outgoing.get(request.getSender());
        if (senderOutgoing != null) senderOutgoing.remove(request);
        request.cancelExpiryTask();

        Player sender = Bukkit.getPlayer(request.getSender());
        target.sendMessage(MessageUtil.message("request-denied-target",
                Map.of("%player%", sender != null ? sender.getName() : "???")));
        if (sender != null) {
            sender.sendMessage(MessageUtil.message("request-denied-sender",
                    Map.of("%player%", target.getName())));
            if (plugin.getConfigManager().isSoundEnabled()) playSound(sender, "request-denied");
        }
        return true;
    }

    /**
     * Callers reach this only with a non-empty list, which the size() - 1 branch relies on.
     * Requests are appended as they arrive, so the last element is the newest. A named lookup
     * checks only online senders, case-insensitively, and returns the first match in arrival
     * order. When nothing matches, it sends no-request-from itself and returns null.
     */
    private TeleportRequest findRequest(List<TeleportRequest> list, String senderNameOrNull, Player target) {
        if (senderNameOrNull == null || senderNameOrNull.isEmpty()) {
            // Most recent request
            return list.get(list.size() - 1);
        }
        for (TeleportRequest r : list) {
            Player p = Bukkit.getPlayer(r.getSender());
            if (p != null && p.getName().equalsIgnoreCase(senderNameOrNull)) {
                return r;
            }
        }
        target.sendMessage(MessageUtil.message("no-request-from",
                Map.of("%player%", senderNameOrNull)));
        return null;
    }

    /* ---------------- Cancel ---------------- */

    public boolean cancelRequest(Player sender) {
        // Takes the sender's whole outgoing list out of the map in one step. Every pending request
        // from them is cancelled, each still-online target is told, and the sender gets one
        // confirmation. False means there was nothing to cancel.
        List<TeleportRequest> requests = outgoing.remove(sender.getUniqueId());
        if (requests == null || requests.isEmpty()) {
            sender.sendMessage(MessageUtil.message("no-request-to-cancel"));
            return false;
        }
        for (TeleportRequest request : requests) {
            request.cancelExpiryTask();
            List<TeleportRequest> list = incoming.get(request.getTarget());
            if (list != null) list.remove(request);
            Player target = Bukkit.getPlayer(request.getTarget());
            if (target != null) {
                target.sendMessage(MessageUtil.message("request-cancelled-target",
                        Map.of("%player%", sender.getName())));
            }
        }
        sender.sendMessage(MessageUtil.message("request-cancelled"));
        return true;
    }

    /**
     * Does the same removal as cancelRequest without any messages, for when a new request replaces
     * older ones; emptied incoming lists stay in the map.
     */
    private void cancelOutgoingSilently(UUID senderId) {
        List<TeleportRequest> old = outgoing.remove(senderId);
        if (old == null) return;
        for (TeleportRequest request : old) {
            request.cancelExpiryTask();
            List<TeleportRequest> list = incoming.get(request.getTarget());
            if (list != null) list.remove(request);
        }
    }

    /* ---------------- Cleanup ---------------- */

    /** Removes all requests involving a player (on quit). */
    public void clearPlayer(UUID uuid) {
        // Outgoing
        List<TeleportRequest> sent = outgoing.remove(uuid);
        // Both directions are walked so neither map keeps a request naming the leaving player, and
        // each timer is cancelled so no expiry message fires later. Cooldown and toggle entries
        // are left in place, so they still apply if the player rejoins while these maps persist.
        if (sent != null) {
            for (TeleportRequest r : sent) {
                r.cancelExpiryTask();
                List<TeleportRequest> list = incoming.get(r.getTarget());
                if (list != null) list.remove(r);
            }
        }
        // Incoming
        List<TeleportRequest> received = incoming.remove(uuid);
        if (received != null) {
            for (TeleportRequest r : received) {
                r.cancelExpiryTask();
                List<TeleportRequest> senderOutgoing = outgoing.get(r.getSender());
                if (senderOutgoing != null) senderOutgoing.remove(r);
            }
        }
    }

    /**
     * Converts the configured name with Sound.valueOf and plays it at volume and pitch 1 at the
     * player's location. An empty name skips playback, and an unknown name throws
     * IllegalArgumentException, which is caught below.
     */
    private void playSound(Player player, String key) {
        try {
            String name = plugin.getConfigManager().getSound(key);
            if (name == null || name.isEmpty()) return;
            Sound sound = Sound.valueOf(name);
            player.playSound(player.getLocation(), sound, 1f, 1f);
        } catch (IllegalArgumentException ignored) {
            // Invalid sound key in config — ignore.
        }
    }
}
