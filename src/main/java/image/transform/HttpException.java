package image.transform;

import java.io.IOException;

/** An exception indicating that an Http request failed. */
public final class HttpException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /** Constructs an HttpException for the given status code. */
    public HttpException(int statusCode) {
        // For example, 404 gives "Http request failed with status code: 404".
        this("Http request failed with status code: " + statusCode, statusCode);
    }

    /** Constructs an HttpException for the given message. */
    public HttpException(String message) {
        // -1 marks that no status code is known.
        this(message, -1 /*statusCode*/);
    }

    /** Constructs an HttpException for the given message and status code. */
    public HttpException(String message, int statusCode) {
        this(message, statusCode, null /*cause*/);
    }

    /** Constructs an HttpException for the given message, status code and cause. */
    public HttpException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /** Returns the Http status code, or -1 if no status code is known. */
    public int getStatusCode() {
        return statusCode;
    }
}
