package androidx.fragment.app;

/**
 * An outlined, empty base class of this app.
 */
public abstract class i_2 {
}
