/*
 * Checks that the device id is a canonical UUID that stays the same across calls, a simulated
 * process restart and a wipe of its stored copy. It also checks that the installation id repeats
 * across instances.
 */
package com.dorlevik.rssdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorlevik.rssdk.module.datastorage.RsDataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RsDeviceUuidFactoryTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Drops the process-wide instance, as a new app process would start without it. */
    private static void newProcess() throws Exception {
        Field f = RsDeviceUuidFactory.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is static, so set takes a null receiver, and the next getInstance call cannot
        // reuse the earlier instance.
        f.set(null, null);
    }

    @Test
    public void deviceIdIsStableAcrossCallsRestartsAndClearedStorage() throws Exception {
        String id = RsDeviceUuidFactory.Companion.getInstance(ctx).getDeviceUuid();
        // UUID.toString prints lower-case hex in 8-4-4-4-12 groups, so this equality requires the
        // id in exactly that form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, RsDeviceUuidFactory.Companion.getInstance(ctx).getDeviceUuid());
        newProcess();
        assertEquals(id, RsDeviceUuidFactory.Companion.getInstance(ctx).getDeviceUuid());
        // with its stored copy gone, the id is derived again from the same device
        new RsDataStorage("rs_device_info.xml", "BenDevInfo").clearAll();
        // Reset again so the next call does not reuse the instance created before the storage was
        // cleared.
        newProcess();
        assertEquals(id, RsDeviceUuidFactory.Companion.getInstance(ctx).getDeviceUuid());
    }

    @Test
    public void installationIdIsKeptInItsFile() {
        String id = new RsDeviceUuidFactory.Installation().id(ctx);
        assertEquals(id, new RsDeviceUuidFactory.Installation().id(ctx));
        assertEquals(id, UUID.fromString(id).toString());
    }
}
