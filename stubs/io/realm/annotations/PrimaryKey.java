// Stand-in for Realm's @PrimaryKey annotation (the Realm library needs native code and can't be
// had here). Marks the field whose value identifies a stored object, so that
// Realm.insertOrUpdate replaces the stored object with the same value instead of adding one.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
