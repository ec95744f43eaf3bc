// Stand-in for Firebase Remote Config's ConfigContainer: a set of config values by key.
package com.google.firebase.remoteconfig.internal

class ConfigContainer(val configs: Map<String, Any?>)
