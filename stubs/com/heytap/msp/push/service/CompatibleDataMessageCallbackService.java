// Stand-in for OPPO/Heytap push: the service for messages in the older format; handled like DataMessageCallbackService.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
