// Stands in for Realm Java's io.realm.annotations.Index (the real library only runs on Android devices):
// marks an indexed field (the in-memory store keeps no indexes).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
