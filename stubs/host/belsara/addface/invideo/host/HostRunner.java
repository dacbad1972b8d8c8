/*
 * Host stand-in: a Robolectric runner that installs the manifest's content providers before the
 * Application is created, as a device does (Robolectric 4.18.1 leaves them out), so that
 * ProcessLifecycleOwner and the ads SDK start as they would on a phone. Each test is a new start of
 * the app, as in a new process: ProcessLifecycleOwner, a static singleton, forgets the earlier tests'
 * activities, and FileProvider the earlier tests' storage roots.
 */
package belsara.addface.invideo.host;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(loader.loadClass("androidx.core.content.FileProvider"), "sCache")).clear();
        Object owner = ReflectionHelpers.getStaticField(loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner"), "sInstance");
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.setField(owner, "mRegistry", loader.loadClass("androidx.lifecycle.LifecycleRegistry")
                .getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(owner));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
