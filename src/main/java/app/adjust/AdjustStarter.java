/*
 * Holds one shared instance and starts it with a null token, so the manifest token is used.
 */
package app.adjust;

public class AdjustStarter extends AdjustInitializer {
    private static final AdjustStarter INSTANCE = new AdjustStarter();

    private AdjustStarter() {
    }

    public static void start() {
        INSTANCE.startWithToken(null);
    }
}
