/*
 * Process-wide singleton. getInstance creates the object on the first call while holding the class
 * lock, then returns that same object on every later call.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

public final class SingletonInstance {
    public static SingletonInstance instance;

    private SingletonInstance() {
    }

    public static synchronized SingletonInstance getInstance() {
        SingletonInstance singletonInstance;
        synchronized (SingletonInstance.class) {
            if (instance == null) {
                instance = new SingletonInstance();
            }
            singletonInstance = instance;
        }
        return singletonInstance;
    }
}
