/*
 * Declares an empty public class with no fields or methods.
 */
package com.selvitro.backgroundcapturecamera.Settings;

public class HDRPreferencesAlertDialog {

}
