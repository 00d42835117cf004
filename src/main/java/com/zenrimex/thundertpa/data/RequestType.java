package com.zenrimex.thundertpa.data;

/**
 * Decides who moves on accept: TPA moves the sender, TPAHERE moves the target.
 */
public enum RequestType {
    /** Sender wants to teleport to the target. */
    TPA,
    /** Sender wants the target to teleport to the sender. */
    TPAHERE
}
