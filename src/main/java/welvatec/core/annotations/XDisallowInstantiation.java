package welvatec.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class that only holds static members and is never instantiated.
 */
@Documented
@Target(ElementType.TYPE)
public @interface XDisallowInstantiation {
}
