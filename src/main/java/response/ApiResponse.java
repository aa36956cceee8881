package response;

import java.util.Date;

import app.util2.AppUtils;

/**
 * A cached value as stored in preferences (Gson): the data and the time it was stored, in
 * AppUtils.getSlashDateTimeFormat(), which the cache readers parse to judge its age.
 */
public class ApiResponse<T> {
    public T data;
    public String time;

    public ApiResponse() {
    }

    /**
     * Stamps the value with the current time.
     */
    public ApiResponse(T data) {
        this.data = data;
        this.time = AppUtils.getSlashDateTimeFormat().format(new Date());
    }
}
