package com.pelbedor.scope.jdk.reflection;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Single enum constant; both caches are static and shared by every caller in the JVM.
 */
public enum ReflectionContext {
    INSTANCE;

    private final static Map<String, Class> CLASS_MAP = new HashMap<>();
    private final static Map<String, Method> METHOD_MAP = new HashMap<>();

    public Method getScopeMethod(String className, ClassLoader classLoader, String methodName, Class... argsClass) {
        try {
            String methodHash = calculateMethodHash(className, classLoader, methodName, argsClass);
            // Lookup and insert share one lock, so each signature is resolved and cached at most
            // once.
            synchronized (METHOD_MAP) {
                Method method = METHOD_MAP.get(methodHash);
                if (method == null) {
                    Class clazz = getScopeClass(className, classLoader);
                    // getMethod finds only public methods, inherited ones included; any lookup
                    // failure is rethrown as RuntimeException.
                    method = clazz.getMethod(methodName, argsClass);
                    method.setAccessible(true);
                    METHOD_MAP.put(methodHash, method);
                }
                return method;
            }
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Class getScopeClass(String className, ClassLoader classLoader){
        try {
            // Keyed per class loader too, so two web applications never share one Class.
            String classKey = className + "@" + System.identityHashCode(classLoader);
            synchronized (CLASS_MAP) {
                Class clazz = CLASS_MAP.get(classKey);
                if (clazz == null) {
                    // Resolved through the given class loader without running static
                    // initializers.
                    clazz = Class.forName(className, false, classLoader);
                    CLASS_MAP.put(classKey, clazz);
                }
                return clazz;
            }
        }catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private String calculateMethodHash(String className, ClassLoader classLoader, String methodName, Class... argsClass) throws NoSuchAlgorithmException {
            StringBuilder stringBuilder = new StringBuilder();
            // Parts are joined with separators, so method "getA" with argument "B" never hashes the
            // same as method "getAB" without arguments.
            stringBuilder.append(className).append("@").append(System.identityHashCode(classLoader)).append("#").append(methodName);
            for (Class argClass : argsClass) {
                stringBuilder.append(",").append(argClass.getName());
            }
            // Hex form of the digest, so equal signatures give equal cache keys
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(stringBuilder.toString().getBytes())).toString(16);
    }


}
