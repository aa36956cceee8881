// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: only the members the app calls. Stored properties without a matching field are skipped.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
