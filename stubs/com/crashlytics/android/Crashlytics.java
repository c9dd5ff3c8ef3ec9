// Stand-in for Crashlytics crash reporting: there is no reporting server here.
package com.crashlytics.android;

public class Crashlytics {
}
