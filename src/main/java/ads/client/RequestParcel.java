package ads.client;

/**
 * An ad request handed to an ad loader's request calls (G4, M4); LiteVersionStub does not read it.
 */
public final class RequestParcel {
}
