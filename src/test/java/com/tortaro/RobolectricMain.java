package com.tortaro;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs Robolectric tests from a plain main() (no surefire):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.tortaro.RobolectricMain
 * or, in a JVM of its own:
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
 *   java --add-opens=java.base/java.io=ALL-UNNAMED \
 *        -cp target/test-classes:target/classes:$(cat target/cp.txt) com.tortaro.RobolectricMain
 * Optional args: JUnit class names (default: AppStart, the start of the app).
 */
public class RobolectricMain {
    public static void main(String[] args) throws Exception {
        // same switch surefire passes in argLine
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Class<?>[] classes;
        if (args.length == 0) {
            classes = new Class<?>[] {AppStart.class};
        } else {
            classes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                classes[i] = Class.forName(args[i]);
            }
        }
        Result result = JUnitCore.runClasses(classes);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.out.println(result.getRunCount() - result.getFailureCount() + " passed, "
                + result.getFailureCount() + " failed");
        // Robolectric's "SDK 35 Main Thread" is a non-daemon thread: without System.exit the JVM
        // (and `mvn exec:java`, which joins non-daemon threads) never returns.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
