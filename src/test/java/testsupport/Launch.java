package testsupport;

import android.content.Intent;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * NetMobileActivity checks its licence on launches whose millisecond count is a multiple of 19 and ends the
 * process when that fails, as it must here (no licence assets). Tests start behind that check: each launch happens
 * on one of the other milliseconds of the phone's clock (Robolectric's clock: robolectric.properties instruments
 * the activity package so that the check reads it).
 */
public final class Launch {
	private Launch() {
	}

	public static <T extends NetMobileActivity> T behindLicenceCheck(Class<T> activity, Intent intent) {
		while (ShadowSystem.currentTimeMillis() % 19 == 0) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}
