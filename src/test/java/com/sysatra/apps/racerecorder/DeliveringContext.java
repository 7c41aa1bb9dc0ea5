/*
 * Robolectric shadow of the framework context that copies each service intent through a Parcel
 * before passing it to the default startService, so the service receives a snapshot of the extras
 * taken at the call.
 */
package com.sysatra.apps.racerecorder;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Starts services with the intent a device delivers: a parcelled copy taken at the call, so lists
 * the caller clears afterwards reach the service as they were.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeliveringContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel parcel = Parcel.obtain();
        service.writeToParcel(parcel, 0);
        // Rewinds to the start of the written bytes; without this, createFromParcel would read
        // from the end and get no intent back.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Unparcelled extras need a class loader that can resolve the app's own types when the
        // service reads them.
        delivered.setExtrasClassLoader(DeliveringContext.class.getClassLoader());
        return super.startService(delivered);
    }
}
