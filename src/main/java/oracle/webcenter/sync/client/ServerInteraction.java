package oracle.webcenter.sync.client;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents whether a service method talks to the server; LOCAL methods answer from local state.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface ServerInteraction {
    Mode mode();

    enum Mode {
        LOCAL
    }
}
