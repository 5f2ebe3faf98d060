package com.brarora.horizon.client.perf;

/**
 * How terrain sections arrive.
 * <dl>
 *   <dt>vanilla</dt>     <dd>mod inert: Minecraft's own fade timing, no rise.</dd>
 *   <dt>fade</dt>        <dd>sections fade in over the chosen duration.</dd>
 *   <dt>rise</dt>        <dd>sections fade in and rise from below.</dd>
 * </dl>
 */
public enum ChunkAnimation {
    /**
     * This is the only mode in which ChunkFader hands back vanilla's visibility value untouched.
     */
    VANILLA,
    FADE,
    RISE
}
