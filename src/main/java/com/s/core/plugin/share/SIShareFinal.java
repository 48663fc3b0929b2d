package com.s.core.plugin.share;

/**
 * A share implementation. As a key of SPlugin, it names the callback that receives share results:
 * code 0 shared (with "socialId"), code 1 failed (a CoreMessage's result).
 */
public interface SIShareFinal {
}
