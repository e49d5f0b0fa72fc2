/*
 * Receives HeyTap pass-through data messages through the compatible callback service, letting the
 * base class process each message before it is logged.
 */
package com.priletec.redvoice.push.receiver;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.dorlevik.log.RsLog;

// 处理透传消息
public class OppoSendMscMessageService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);

        RsLog.d("oppopush", "processMessage is called. " + dataMessage.toString());
    }
}
