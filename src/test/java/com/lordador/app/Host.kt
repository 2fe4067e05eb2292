package com.lordador.app

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.shadows.ShadowEnvironment

/** The host's part before the app starts: a device with external storage. */
class HostRule : ExternalResource() {
    override fun before() { ShadowEnvironment.addExternalDir("sdcard") }
}

/** MainActivity started on that host. */
class AppRule(val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>()) :
    TestRule by RuleChain.outerRule(HostRule()).around(compose)
