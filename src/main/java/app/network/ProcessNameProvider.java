package app.network;

/**
 * Name of the current process, as the platform reports it (API 28).
 */
final class ProcessNameProvider {
    public static final ProcessNameProvider instance = new ProcessNameProvider();

    private ProcessNameProvider() {
    }

    public final String getProcessName() {
        return android.app.Application.getProcessName();
    }
}
