/*
 * Declares a class whose only static method, run, does nothing.
 */
package com.selvitro.backgroundcapturecamera;

public final class EmptyHelper47 {
    public static void run() {
    }
}
