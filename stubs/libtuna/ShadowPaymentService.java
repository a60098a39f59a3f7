// Stand-in for the native game libtuna: receives PaymentService's jni calls.
package libtuna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The three strings land in JniLog in argument order; nothing native runs.
 */
@Implements(className = "com.alsavik.mm.sng.tuna.google.PaymentService")
public class ShadowPaymentService {
    @Implementation
    public void jniOnResponsePurchaseSuccess(String product_id, String purchase_data, String signedData) {
        JniLog.record("PaymentService.jniOnResponsePurchaseSuccess", product_id, purchase_data, signedData);
    }

    @Implementation
    public void jniOnResponseRestorePurchaseSuccess(String product_id, String purchase_data, String signedData) {
        JniLog.record("PaymentService.jniOnResponseRestorePurchaseSuccess", product_id, purchase_data, signedData);
    }
}
