/*
 * An activity that only runs BaseActivity's onCreate and sets no content view of its own.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;

import app.base2.BaseActivity;

/**
 * facebook
 */
public class FacebookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
