/*
 * Initializes the Facebook SDK with the activity when it is not yet initialized, then creates and
 * returns a new CallbackManager on every call.
 */
package app.util2;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class SdkProvider {
    static private CallbackManager sdk;

    static public CallbackManager getSdk(Activity activity) {
        if(!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(activity);
        sdk = CallbackManager.Factory.create();

        return sdk;
    }

}
