package vn.me.hwcagame.testsupport;

import com.me.billing.IabHelper;

import java.lang.reflect.Field;
import java.util.Set;

import vn.lanbevan.paymentsdk.Payment;

/**
 * For payment tests: forgets the Payment singleton (it keeps the first activity's state) and what an earlier test
 * set up in the billing stand-in (a purchase set to succeed, purchases owned), so only a test's own call makes a
 * purchase succeed.
 */
public class PaymentTestSupport {

	public static void reset() throws Exception {
		setStatic(Payment.class, "instance", null);
		// With nextOrderId and nextToken null, no purchase is set to succeed until a test sets
		// them.
		setStatic(IabHelper.class, "nextOrderId", null);
		setStatic(IabHelper.class, "nextToken", null);
		Field owned = IabHelper.class.getDeclaredField("owned");
		owned.setAccessible(true);
		((Set<?>) owned.get(null)).clear();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
