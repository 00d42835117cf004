/*
 * Holds one pending request: who sent it, to whom and of which kind, plus the scheduled task that
 * expires it.
 */
package com.zenrimex.thundertpa.data;

import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

/**
 * One pending request. The expiry task is cancelled whenever the request leaves RequestManager.
 */
public class TeleportRequest {

    private final UUID sender;
    private final UUID target;
    private final RequestType type;
    /**
     * Not final, because it is set after construction; it stays null until then.
     */
    private BukkitTask expiryTask;

    public TeleportRequest(UUID sender, UUID target, RequestType type) {
        this.sender = sender;
        this.target = target;
        this.type = type;
    }

    public UUID getSender() {
        return sender;
    }

    public UUID getTarget() {
        return target;
    }

    public RequestType getType() {
        return type;
    }

    public void setExpiryTask(BukkitTask expiryTask) {
        this.expiryTask = expiryTask;
    }

    public void cancelExpiryTask() {
        // Because of the null check, cancelling a request whose task was never set does nothing.
        if (expiryTask != null) expiryTask.cancel();
    }
}
