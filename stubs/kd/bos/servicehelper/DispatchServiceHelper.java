/*
 * Stand-in for the kd.bos platform's micro-service call: it makes the service
 * kd.<cloud>.<app>.mservice.<service>Impl and calls its public method of that name with the
 * arguments.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String className = String.format("kd.%s.%s.mservice.%sImpl", cloudId, appId, serviceName);
        try {
            Class<?> serviceClass = Class.forName(className);
            for (Method method : serviceClass.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(serviceClass.getDeclaredConstructor().newInstance(), params);
                }
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new KDBizException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("unknown service " + className + ": " + e);
        }
        throw new KDBizException("unknown method " + className + "." + methodName);
    }
}
