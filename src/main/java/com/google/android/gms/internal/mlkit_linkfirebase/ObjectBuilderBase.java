package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * Base of the array-backed builder ObjectArrayBuilder; its callers use no member of it.
 */
abstract class ObjectBuilderBase {
}
