// Stand-in for Firebase Remote Config's ConfigUpdate (firebase-config; the app only passes it on).
package com.google.firebase.remoteconfig;

public abstract class ConfigUpdate {
}
