package app.activation;

public interface ActivationCallback {
    /**
     * Called on a background thread when the registration server accepted this install.
     * @param activated true when this answer registered the install for the first time
     */
    void onActivateSuccess(boolean activated);
}
