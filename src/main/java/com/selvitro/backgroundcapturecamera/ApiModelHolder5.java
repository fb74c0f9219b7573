/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.selvitro.backgroundcapturecamera;

public final class ApiModelHolder5 {
}
