package com.zenlelin.sunmoonpositioncalender;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads packages starting with "sun." into its Android sandbox, so the app's
 * own sun.position classes would meet the plain android-all classes there; this runner loads
 * that package into the sandbox like the rest of the app. Every test and the start run on it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        b.doNotAcquireClass("sun.position.package-info"); // keeps this sandbox apart from plain ones
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                new java.util.ArrayList<>(b.instrumentedPackages), b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("sun.position.") || super.shouldAcquire(name);
            }
        };
    }
}
