/*
 * Plain holder for connection timing values: a timeout with a lower and an upper bound, and an
 * alive interval with its own minimum and maximum. The fields are private and have no setters, so
 * the values never change after construction. Nothing here checks that the bounds enclose the
 * values.
 */
package com.quataren.poker.model;

public final class ConnectionSettings {
    private int aliveInterval;
    private int aliveMax;
    private int aliveMin;
    private int maxTimeout;
    private int minTimeout;
    private int timeout;

    public ConnectionSettings(int timeout, int minTimeout, int maxTimeout, int aliveInterval, int aliveMin, int aliveMax) {
        this.timeout = timeout;
        this.minTimeout = minTimeout;
        this.maxTimeout = maxTimeout;
        this.aliveInterval = aliveInterval;
        this.aliveMin = aliveMin;
        this.aliveMax = aliveMax;
    }

    public int getAliveInterval() {
        return this.aliveInterval;
    }

    public int getAliveMax() {
        return this.aliveMax;
    }

    public int getAliveMin() {
        return this.aliveMin;
    }

    public int getMaxTimeout() {
        return this.maxTimeout;
    }

    public int getMinTimeout() {
        return this.minTimeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Sets only the timeout and the alive interval. The four bound fields keep Java's default of
     * 0, so their getters return 0 for objects built with this constructor.
     */
    public ConnectionSettings(int timeout, int aliveInterval) {
        this.timeout = timeout;
        this.aliveInterval = aliveInterval;
    }
}
