/*
 * Append-only growable array. add rejects null through getClass, grows elements when full, and
 * clones the array first when copyOnWrite is set, so an array shared elsewhere is not written to.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import java.util.Arrays;

class ObjectArrayBuilder extends ObjectBuilderBase {
    public Object[] elements;
    public int size;
    public boolean copyOnWrite;

    public final ObjectArrayBuilder add(Object o) {
        o.getClass();
        Object[] weight = this.elements;
        int length = weight.length;
        int minCapacity = this.size + 1;
        if (length < minCapacity) {
            // Grows by about half plus one. For example, with length 4 and size 4, minCapacity is
            // 5 and newCapacity is 4 + 2 + 1 = 7.
            int newCapacity = length + (length >> 1) + 1;
            // Reached, for example, when length + length/2 + 1 overflows to a negative value.
            // Doubling highestOneBit(size) then gives a capacity above size, and if that overflows
            // too, the next line clamps it to Integer.MAX_VALUE.
            if (newCapacity < minCapacity) {
                int highestOneBit = Integer.highestOneBit(this.size);
                newCapacity = highestOneBit + highestOneBit;
            }
            Object[] grown = Arrays.copyOf(weight, newCapacity < 0 ? Integer.MAX_VALUE : newCapacity);
            this.elements = grown;
            this.copyOnWrite = false;
        } else if (this.copyOnWrite) {
            this.elements = (Object[]) weight.clone();
            this.copyOnWrite = false;
        }
        Object[] array = this.elements;
        int index = this.size;
        this.size = index + 1;
        array[index] = o;
        return this;
    }

    public ObjectArrayBuilder() {
    }
}
