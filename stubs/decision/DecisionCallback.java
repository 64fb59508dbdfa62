package decision;

/**
 * Stand-in for the decision service's callback type.
 */
public interface DecisionCallback {
}
