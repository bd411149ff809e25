package welvatec.core.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import welvatec.core.api.impl.XAPIRegistry;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.utils.XClass;

/**
 * One remote call: module, method, arguments and the Java method (whose generic return type
 * decodes the result). Batches are recorded with {@code new XAPIPackage().stuff(M.Server.class).m(args)}.
 */
public class XAPIPackage {

    private String fModuleName;

    private String fMethodName;

    private Object[] fArguments;

    private Method fMethod;

    public XAPIPackage() {
    }

    public XAPIPackage(final String moduleName, final String methodName, final Object[] arguments) {
        fModuleName = moduleName;
        fMethodName = methodName;
        fArguments = arguments;
    }

    /**
     * @return a proxy whose next call is recorded into this package (and returns 0/false/null)
     */
    public <E extends XAPIInterface.Server> E stuff(final Class<E> server) {
        final String moduleName = XAPIRegistry.getModuleName(server);
        return XClass.uncheckedCast(this, Proxy.newProxyInstance(server.getClassLoader(), new Class<?>[]{server}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(XAPIPackage.this, args);
            }
            fModuleName = moduleName;
            fMethodName = method.getName();
            fArguments = args;
            fMethod = method;
            return defaultValue(method.getReturnType());
        }));
    }

    private static Object defaultValue(final Class<?> type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return Character.valueOf((char) 0);
        }
        if (type.isPrimitive() && type != void.class) {
            return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
        }
        return null;
    }

    public String getModuleName() {
        return fModuleName;
    }

    public String getMethodName() {
        return fMethodName;
    }

    public Object[] getMethodArguments() {
        return fArguments;
    }

    public Method getMethod() {
        return fMethod;
    }

    public void setMethod(final Method method) {
        fMethod = method;
    }

    /** Whether the module runs in this process (registered with XAPIRegistry) instead of on the server. */
    public boolean isModuleLocal() {
        return XAPIRegistry.getLocalModule(fModuleName) != null;
    }

    /**
     * Runs the call on the local module.
     *
     * @param catchExceptions whether a failure is returned as an XExceptionInfo instead of thrown
     */
    public Object execute(final boolean catchExceptions) throws Throwable {
        try {
            return fMethod.invoke(XAPIRegistry.getLocalModule(fModuleName), fArguments);
        } catch (InvocationTargetException e) {
            if (!catchExceptions) {
                throw e.getCause();
            }
            final XExceptionInfo info = new XExceptionInfo();
            info.Date = new java.util.Date();
            info.ExceptionClass = e.getCause().getClass().getName();
            info.Message = e.getCause().getMessage();
            return info;
        }
    }

    @Override
    public String toString() {
        return fModuleName + "." + fMethodName + (fArguments == null ? "()" : Arrays.toString(fArguments));
    }
}
