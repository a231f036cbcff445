package vn.me.hwcagame.testsupport;

import static org.junit.Assert.assertTrue;

import com.me.model.PaymentModel;
import com.me.provider.BaseProvider;
import com.me.provider.BaseProvider.DataReceivedHandler;
import com.me.provider.DownloadPaymentListProvider;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import vn.lanbevan.paymentsdk.Payment;

/**
 * For payment tests: forgets the Payment singleton (it keeps the first activity's state), and with
 * {@code @Config(shadows = PaymentTestSupport.ShadowProvider.class, instrumentedPackages = "com.me.provider")}
 * keeps the payment providers' requests so that a test hands the answer to the handler Payment gave them.
 */
public class PaymentTestSupport {
	static BaseProvider lastProvider;
	static DataReceivedHandler lastHandler;

	public static void reset() throws Exception {
		Field f = Payment.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		lastProvider = null;
		lastHandler = null;
	}

	/** Answers the last payment list request, as DownloadPaymentListProvider does with the answer's "data". */
	public static void answerPaymentList(String data) throws Exception {
		assertTrue("no payment list request", lastProvider instanceof DownloadPaymentListProvider);
		lastHandler.onDataReceived(new PaymentModel(data));
	}

	@Implements(BaseProvider.class)
	public static class ShadowProvider {
		@RealObject
		BaseProvider realProvider;

		@Implementation
		protected void getData(DataReceivedHandler onHandler) {
			lastProvider = realProvider;
			lastHandler = onHandler;
		}
	}
}
