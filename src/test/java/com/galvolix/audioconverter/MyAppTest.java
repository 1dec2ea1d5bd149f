/*
 * Checks the effects of the application's start-up as Robolectric runs it: the module name that
 * AppInitializer holds, and a log line from the ads library reporting that it initialized.
 */
package com.galvolix.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import startup.AppInitializer;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Test
    public void startKeepsModuleNameAndInitialisesAds() {
        // Robolectric has created MyApp from the manifest and run its onCreate.
        assertEquals("audioconverter", AppInitializer.getModuleName());
        // Searches the captured log for the MobileAds tag and needs one message beginning with
        // "initialized".
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(log -> log.msg.startsWith("initialized")));
    }
}
