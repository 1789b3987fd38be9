package app.activation;

/** Where Activation registers this install, and under which app key. */
public abstract class ActivationConfig {

    public abstract String getActivateServerHost();

    public abstract String getActivateServerPath();

    public abstract String getAppId();

    public abstract String getUserTagServerHost();

    public abstract String getUserTagServerPath();
}
