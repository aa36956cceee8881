// Stand-in shop server for tests and the app start, not the real server: an error answer as JSON {code, message}.
package stubs.server;

/**
 * Thrown by handlers; the server answers with this HTTP status and the JSON body
 * {@code {"code":"<status>","message":"..."}} that the app's error handling reads.
 */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
