package com.me.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentModelTest {

	@Test
	public void paymentListKeepsTheMethodsPresentWithTheirPinnedIcons() throws Exception {
		PaymentModel model = new PaymentModel("{\"title\":\"Nạp tiền\",\"description\":\"d\",\"hotline\":\"1900\","
				+ "\"card\":{\"title\":\"Thẻ cào\",\"data\":[{\"type\":\"viettel\",\"message\":\"m\",\"description\":\"\"}]},"
				+ "\"wap\":{\"title\":\"Ví\",\"link\":\"http://payment.example/wap\"}}");

		assertEquals(2, model.len);
		assertEquals("card", model.items[0].getPayType());
		assertEquals("wap", model.items[1].getPayType());
		assertEquals("http://payment.example/wap", ((PaymentWapModel) model.items[1]).getLink());
		assertNull(model.promotionModel);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("sdk_payment_ico_mopay_card", res.getResourceEntryName(model.items[0].getImageLogoID()));
		assertEquals("sdk_payment_ico_mopay_vi", res.getResourceEntryName(model.items[1].getImageLogoID()));
	}
}
