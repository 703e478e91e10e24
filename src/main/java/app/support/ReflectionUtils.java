/*
 * Wraps reflective lookups and calls so callers get null for a missing method and a single checked
 * ReflectionException when a call fails. invokeStatic passes a null target to invokeMethod.
 * invokeMethod then loads the class by name and invokes the method with the Class object as
 * receiver, which a static method ignores.
 */
package app.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectionUtils
{
  /**
   * Finds only public methods that take no arguments, including inherited ones, and returns null
   * when none matches.
   */
  public static Method getMethodOrNull(Class cls, String name)
  {
    try
    {
      return cls.getMethod(name, new Class[0]);
    } catch (NoSuchMethodException e) {
    }
    return null;
  }

  public static Method getMethodWithArgs(Class cls, String name, Class[] args)
  {
    try
    {
      return cls.getMethod(name, args);
    } catch (NoSuchMethodException e) {
    }
    return null;
  }

  private static Object invokeMethod(Object obj, String className, String method, Class[] argsTypes, Object[] args)
    throws ReflectionUtils.ReflectionException
  {
    try
    {
      Class cls = obj != null ? obj.getClass() : Class.forName(className);
      Object o = obj != null ? obj : cls;
      // A null argsTypes selects the no-argument method. A lookup that returns null makes invoke
      // throw NullPointerException, which is rethrown as ReflectionException.
      if (argsTypes != null)
        return getMethodWithArgs(cls, method, argsTypes).invoke(o, args);
      return getMethodOrNull(cls, method).invoke(o, new Object[0]);
    } catch (IllegalAccessException e) {
      throw new ReflectionException(e);
    } catch (InvocationTargetException e) {
      throw new ReflectionException(e);
    } catch (ClassNotFoundException e) {
      throw new ReflectionException(e);
    } catch (NullPointerException e) {
      throw new ReflectionException(e);
    }
  }

  public static Object invokeStatic(String className, String method, Class[] argsTypes, Object... args)
    throws ReflectionUtils.ReflectionException
  {
    return invokeMethod(null, className, method, argsTypes, args);
  }

  public static final class ReflectionException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public ReflectionException(Throwable t)
    {
      super(t);
    }
  }
}
