/*
 * Stands in for HMS HuaweiPush. Token calls need a connected client; without HMS on this machine a client never
 * connects, so getToken answers with a failure status and deleteToken refuses.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    /** Token status: the client is not connected. */
    public static final int STATUS_NOT_CONNECTED = 907135001;

    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(client != null && client.isConnected() ? 0 : STATUS_NOT_CONNECTED));
        }

        public void deleteToken(HuaweiApiClient client, String token) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("HuaweiApiClient not connected");
            }
        }
    }
}
