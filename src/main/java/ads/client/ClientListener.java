package ads.client;

/**
 * Listener an ad loader takes through X0; LiteVersionStub ignores it.
 */
public interface ClientListener {
}
