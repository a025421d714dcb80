// Stands in for Firebase Messaging's RequestDeduplicator: the token requests running, by sender.
package g3;

public final class j_2 {
    public final Object b = new m.b_2<String, k2.m_2>();
}
