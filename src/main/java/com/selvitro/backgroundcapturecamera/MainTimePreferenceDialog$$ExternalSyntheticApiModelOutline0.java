/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.selvitro.backgroundcapturecamera;

public final class MainTimePreferenceDialog$$ExternalSyntheticApiModelOutline0 {
}
