/*
 * Annotation kept at runtime that carries one discriminator string, readable through reflection.
 */
package serialization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Discriminated {
    String discriminator();
}
