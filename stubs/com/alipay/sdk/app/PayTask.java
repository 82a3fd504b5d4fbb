/* Stand-in for the Alipay PayTask (billing; not served by a registry): no money moves here, so every
 * payment answers "not paid" (6001, cancelled) unless a test set the next answer with answerNext. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    private static final AtomicReference<String[]> NEXT = new AtomicReference<>();

    /** The activity would host the payment screen; no screen is shown here. */
    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 call (used once). */
    public static void answerNext(String resultStatus, String result) {
        NEXT.set(new String[] {resultStatus, result});
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        String[] next = NEXT.getAndSet(null);
        if (next != null) {
            answer.put("resultStatus", next[0]);
            answer.put("result", next[1]);
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "No payment was made: payment is not available in this build");
        }
        return answer;
    }
}
