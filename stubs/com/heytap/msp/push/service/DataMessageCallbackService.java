// Stand-in for OPPO/Heytap push: base service that receives pass-through messages; deliverMessage hands it one.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    public static void deliverMessage(Context context, DataMessageCallbackService service, String title, String content) {
        service.processMessage(context, new DataMessage(title, content));
    }

    /** The base handling has nothing to do here. */
    public void processMessage(Context context, DataMessage message) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
