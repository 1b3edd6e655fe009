// Stand-in for the Play services client settings that an API's builder hands to its client; the
// project's code only passes them on.
package common;

public final class ClientConfig {
}
