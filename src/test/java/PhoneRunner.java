import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class in MicroEmulator's headless phone. The phone starts the MIDlet TripleX once,
 * and the test class is loaded by the same MIDlet class loader as the game, so tests use the
 * game's classes and state as the phone runs them. JUnit and the phone's own classes stay shared
 * with the test runner.
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {
    private static MIDletClassLoader loader;

    private static final String[] SHARED = { "PhoneRunner", "org.junit.Test", "org.junit.After", "org.junit.runner.RunWith",
        "org.junit.FixMethodOrder", "org.junit.runners.MethodSorters", "org.junit.Assert",
        "org.microemu.MIDletBridge", "org.microemu.MIDletAccess", "org.microemu.DisplayAccess",
        "org.microemu.device.DeviceFactory", "org.microemu.device.Device", "org.microemu.device.InputMethod",
        "org.microemu.device.j2se.J2SEInputMethod" };

    public PhoneRunner(Class test) throws Exception {
        super(start().loadClass(test.getName()));
    }

    private static synchronized ClassLoader start() {
        if (loader == null) {
            String path = "target/classes" + File.pathSeparator + "target/test-classes";
            Headless.main(new String[] { "--appclassloader", "delegating", "--appclasspath", path, "TripleX" });
            loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            for (int i = 0; i < SHARED.length; i++)
                loader.disableClassPreporcessing(SHARED[i]);
        }
        return loader;
    }
}
