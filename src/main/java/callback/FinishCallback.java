package callback;

/**
 * Told when a piece of work that closes screens is done.
 */
public interface FinishCallback {

    /**
     * ZalrirexApplication.finishActivitiesOf calls this after finishing the listed activities.
     */
    void onFinished();

    /**
     * The cart tab's back button calls this on the home activity that hosts it. A host with a way
     * back overrides it; the default does nothing.
     */
    default void onNavigateBack() {
    }
}
