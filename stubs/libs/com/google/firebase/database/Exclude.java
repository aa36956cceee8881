// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: only the members the app calls. Marks a field or getter the mapper leaves out.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
