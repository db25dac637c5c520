package testsupport;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * On a phone, a receiver registered at run time gets in onReceive the context it was registered through (an
 * Activity or the Application, both ContextWrappers); Robolectric hands it the sender's bare ContextImpl. This
 * shadow sends broadcasts with the sender's outer context (for the app's own contexts, the Application), so
 * receivers that use their context as a ContextWrapper work as on a phone. Use with
 * {@code @Config(shadows = ShadowOuterContextImpl.class)}.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowOuterContextImpl extends ShadowContextImpl {
	@RealObject
	private Context contextImpl;

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		Context outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
		ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "sendBroadcastWithPermission",
				ClassParameter.from(Intent.class, intent), ClassParameter.from(UserHandle.class, null),
				ClassParameter.from(String.class, null), ClassParameter.from(Context.class, outer));
	}
}
