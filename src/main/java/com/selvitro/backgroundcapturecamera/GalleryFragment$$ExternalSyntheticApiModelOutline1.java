/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvitro.backgroundcapturecamera;

public final class GalleryFragment$$ExternalSyntheticApiModelOutline1 {
}
