// Stands in for Realm Java's io.realm.annotations.PrimaryKey (the real library only runs on Android devices):
// marks the field that keys a model class's objects in the store.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
