package com.galvivo.configuration

import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveZoneType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationImplTest {
    @Test
    fun hiveConfigIsReadAtStartUp() {
        // These values are read from the hive config present at start-up, not set by the test.
        assertEquals("com.daldavel.lostcenturia.android.google.global.normal", ConfigurationImpl.appId)
        assertEquals(HiveZoneType.DEV, Configuration.zone)
        assertEquals("GLOBAL", Configuration.serverId)
        assertEquals(5, Configuration.connectTimeoutSeconds)
        assertEquals("lostcenturia-play-app", ConfigurationImpl.getProviderFromHiveConfig("Google").getString("@playAppId"))
        // A provider missing from the config gives an empty object, not null.
        assertEquals(0, ConfigurationImpl.getProviderFromHiveConfig("line").length())
    }
}
