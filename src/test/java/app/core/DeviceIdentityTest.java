package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    @Test
    public void identityNeedsPhonePermission_thenGivesAStableId() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceIdentity.imei = null;
        DeviceIdentity.customImei = null;
        assertFalse(DeviceIdentity.initIdentity(app));
        assertEquals("0", DeviceIdentity.getDeviceId());

        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        assertTrue(DeviceIdentity.initIdentity(app));
        String id = DeviceIdentity.getDeviceId();
        assertEquals(15, id.length());
        assertTrue(id.startsWith("AD10"));
        assertEquals(id, DeviceIdentity.getDeviceId());
    }
}
