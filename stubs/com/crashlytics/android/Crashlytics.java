package com.crashlytics.android;

// Stand-in for Crashlytics crash reporting: there is no reporting server here.
public class Crashlytics {
}
