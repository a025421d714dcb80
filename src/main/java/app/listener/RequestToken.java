/*
 * Mutable holder for a single long stamp, shared by reference.
 */
package app.listener;

public final class RequestToken {
    public long stamp;
}
