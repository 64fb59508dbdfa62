package androidx.appcompat.app;

/**
 * An outlined helper of this app: a StringBuilder holding s.
 */
public final class m_2 {
    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
