// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics: the crash-report kit, which has no
// service to report to here.
package com.crashlytics.android

class Crashlytics
