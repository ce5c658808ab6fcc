// Stands in for SoLoader's native loading on the host (Robolectric): this JVM has no Android
// native loader, so init loads nothing. Registered in robolectric.properties.
package host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Empty, so nothing is loaded, unlike SoLoader's init, which loads native libraries.
     */
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
