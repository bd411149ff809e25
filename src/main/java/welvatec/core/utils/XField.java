package welvatec.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * This class provides cached reflective access to the fields of classes.
 */
@XDisallowInstantiation
public final class XField {

    public static transient Object s_placeholderObject = null;
    public static Field s_placeholder = null;
    static {
        try {
            // Resolved once at class load so it can serve as the negative-cache marker in
            // getField, since ConcurrentHashMap rejects null values. If the lookup fails, the
            // marker stays null.
            XField.s_placeholder = XField.class.getField("s_placeholderObject");
        }
        catch (final NoSuchFieldException caught) {
            // ok
        }
    }

    private final static Map<Class, Field[]> sFieldsMap = new ConcurrentHashMap<Class, Field[]>(128);
    private final static Map<Class, Map<String, Field>> sFieldMap = new ConcurrentHashMap<Class, Map<String, Field>>(128);

    /**
     * Constructs a new instance of this class.
     */
    private XField() {
    }

    /**
     * Returns the declared non-static, non-transient fields of class {@code clazz}.
     * 
     * @param clazz The class from which to get the fields.
     * @return The fields of the class.
     */
    public static Field[] getFields(final Class clazz) {

        Field[] fields = XField.sFieldsMap.get(clazz);

        if (fields == null) {

            final Field[] allFields = clazz.getDeclaredFields();
            final List<Field> selected = new ArrayList<Field>(allFields.length);

            Field field;
            int modifiers;

            for (int i = 0, ilen = allFields.length; i < ilen; i++) {

                field = allFields[i];
                modifiers = field.getModifiers();

                // Only instance state is kept: static and transient fields are left out.
                // setAccessible lets callers read private fields.
                if (((modifiers & Modifier.STATIC) == 0) && ((modifiers & Modifier.TRANSIENT) == 0)) {

                    field.setAccessible(true);
                    selected.add(field);
                }
            }

            fields = selected.toArray(new Field[selected.size()]);

            XField.sFieldsMap.put(clazz, fields);
        }

        return fields;
    }

    /**
     * Returns the field {@code name} of class {@code clazz} or of one of its superclasses.
     * Names that cannot be resolved are cached with {@link XField#s_placeholder}.
     * 
     * @param clazz The class.
     * @param name The field name.
     * @return The field.
     */
    public static Field getField(final Class clazz, final String name) {

        Field field;
        Field result;

        Map cache = XField.sFieldMap.get(clazz);

        if (cache == null) {

            cache = new ConcurrentHashMap(32);
            XField.sFieldMap.put(clazz, cache);
        }

        field = (Field) cache.get(name);

        if (field == null) {

            Class currentClass = clazz;
            result = null;

            while (currentClass != null) {

                try {
                    // getDeclaredField sees only the fields this class itself declares, so the
                    // loop climbs the superclass chain. The nearest declaration wins when a
                    // subclass hides a field of the same name.
                    result = currentClass.getDeclaredField(name);
                }
                catch (final Throwable ignoreErrors) {
                    result = null;
                }

                if (result != null) {

                    result.setAccessible(true);
                    cache.put(name, result);

                    break;
                }

                currentClass = currentClass.getSuperclass();
            }

            // Stores the marker so a name that is not found is not searched again on later calls.
            if (result == null)
                cache.put(name, XField.s_placeholder);

            field = result;
        }

        return (field == XField.s_placeholder) ? null : field;
    }
}
