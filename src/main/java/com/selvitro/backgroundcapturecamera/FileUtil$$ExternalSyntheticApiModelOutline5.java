/*
 * Holds one static method that takes no arguments, returns nothing and has an empty body.
 */
package com.selvitro.backgroundcapturecamera;

public final /* synthetic */ class FileUtil$$ExternalSyntheticApiModelOutline5 {
    public static /* synthetic */ void m() {
    }
}
