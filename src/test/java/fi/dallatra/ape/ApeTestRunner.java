package fi.dallatra.ape;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with Apache HttpClient (the intranet calls) loaded from its own jar: android-all
 * holds older org.apache.http classes that would win inside the sandbox.
 */
public class ApeTestRunner extends RobolectricTestRunner {

    public ApeTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
