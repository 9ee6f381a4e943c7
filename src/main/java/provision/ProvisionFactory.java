package provision;

/** Marks a class whose static methods provide a binding of the hand-written components. */
public interface ProvisionFactory {
}
