// Stand-in for the SDK's wrapped-object handle (g3.b_2) that ads.client.LiteVersionStub takes but
// never opens.
package g3;

public interface b_2 {
}
