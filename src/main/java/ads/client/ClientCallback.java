package ads.client;

/**
 * Callback an ad loader takes through v1; LiteVersionStub ignores it.
 */
public interface ClientCallback {
}
