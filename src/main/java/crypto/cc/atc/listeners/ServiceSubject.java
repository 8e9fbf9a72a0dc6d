package crypto.cc.atc.listeners;

/**
 * An interface to communicate with binder.
 *
 */
public interface ServiceSubject {

    /**
     * Notify to binder class that listener has configured for this service to make it listening.
     */
    public void notifyListener();

    /**
     * Set callback on listener
     * @param listener defined here as on service completed listener
     */
    public void setOnServiceCompletedListener(OnServiceFinishedListener listener);

    /**
     * Remove callback from listener
     */
    public void removeOnServiceCompletedListener();

}
