package com.ixvidex.essentialnz;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 probes Class.forName("android.os.Build$VERSION", true, ClassLoader.getSystemClassLoader()).
 * Under Surefire the system class loader holds the plain (uninstrumented) android-all jar, whose
 * Build.<clinit> dies on SystemProperties.native_get -> NoClassDefFoundError inside rx. This shadow
 * answers the probe from inside the Robolectric sandbox instead. Registered in robolectric.properties.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {
  @Implementation
  protected static int resolveAndroidApiVersion() {
    return RuntimeEnvironment.getApiLevel();
  }
}
