/*
 * Carries a device token and a platform number for push registration; Platform defaults to 1.
 */
package tw.com.zalrirex.shopping.api.model;

public class PushDto {

        public int Platform = 1;
        public String DeviceToken;
}
