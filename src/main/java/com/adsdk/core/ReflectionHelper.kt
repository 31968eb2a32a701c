/*
 * Calls methods by name through reflection, including private and inherited ones. Both invoke
 * functions check that types and values line up, then find the method with findDeclaredMethod.
 * Next they force access and call it. A null result means a size mismatch, a missing method or a
 * method that returned null or void, and the caller cannot tell these apart. Exceptions from the
 * call itself still propagate.
 */
package com.adsdk.core

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectionHelper {
    @JvmStatic
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun invokeStaticMethod(kClass: Class<*>, name: String): Any? {
        // Empty arrays match only a method that takes no parameters.
        return invokeStaticMethodWithArgs(kClass, name, arrayOf(), arrayOf())
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun invokeStaticMethodWithArgs(
        kClass: Class<*>,
        name: String,
        paramTypes: Array<Class<*>>,
        paramValue: Array<Any?>
    ): Any? {
        // For example, one type with zero values returns null without any lookup.
        if (paramTypes.size != paramValue.size) {
            return null
        }
        val method =
            findDeclaredMethod(kClass, name, paramTypes) ?: return null
        // Needed to call private or otherwise inaccessible methods.
        method.isAccessible = true
        // For a static method the receiver is ignored, so passing the Class object works.
        return method.invoke(kClass, *paramValue) ?: return null
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun invokeInstanceMethod(obj: Any, name: String, paramTypes: Array<Class<*>>, paramValue: Array<Any?>): Any? {
        if (paramTypes.size != paramValue.size) {
            return null
        }
        val method =
            findDeclaredMethod(obj.javaClass, name, paramTypes) ?: return null
        method.isAccessible = true
        return method.invoke(obj, *paramValue) ?: return null
    }

    // Looks the method up on the class, then walks up the superclasses.
    @JvmStatic
    fun findDeclaredMethod(
        clazz: Class<*>,
        methodName: String,
        paramTypes: Array<Class<*>>
    ): Method? {
        return try {
            clazz.getDeclaredMethod(methodName, *paramTypes)
        } catch (e: NoSuchMethodException) {
            findDeclaredMethod(
                clazz.superclass ?: return null,
                methodName,
                paramTypes
            )
        }
    }
}
