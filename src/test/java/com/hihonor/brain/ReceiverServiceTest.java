/*
 * Runs a minimal AbstractReceiverService subclass under Robolectric and drives its binder directly
 * with parcels. Transaction 1, carrying a map, runs onInit once. Transaction 2, carrying a string,
 * answers with an empty string and does not run onInit again.
 */
package com.hihonor.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {
    public static class Receiver extends AbstractReceiverService {
        int inits;

        @Override
        public void onInit() {
            inits++;
        }
    }

    @Test
    public void initRunsOnInitAndRequestAnswersEmpty() throws Exception {
        Receiver service = Robolectric.buildService(Receiver.class).create().get();
        IBinder binder = service.onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Each request puts the interface descriptor ahead of its arguments, the layout a binder
        // stub reads.
        data.writeInterfaceToken("com.hihonor.brain.INotify");
        data.writeMap(new HashMap<>());
        assertTrue(binder.transact(1, data, reply, 0));
        // readException throws if the service side wrote an exception into the reply, so a failed
        // call fails here.
        reply.readException();
        assertEquals(1, service.inits);

        data = Parcel.obtain();
        reply = Parcel.obtain();
        data.writeInterfaceToken("com.hihonor.brain.INotify");
        data.writeString("request");
        assertTrue(binder.transact(2, data, reply, 0));
        reply.readException();
        assertEquals("", reply.readString());
        assertEquals(1, service.inits);
    }
}
