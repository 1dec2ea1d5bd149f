package com.galvolix.audioconverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import startup.AppInitializer;

/**
 * Starts the app under Robolectric, its host here, and prints what it shows. Not part of the test
 * run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Robolectric creates MyApp from the manifest and runs its onCreate.
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", module " + AppInitializer.getModuleName());
    }
}
