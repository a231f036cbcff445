package vn.lanbevan.paymentsdk;

/** One row of the payment dialog's list. */
public class PaymentListModel {
	public String sTitle;
	public String sSubTitle;
	public String sPrice;
	/** URL of the row's icon */
	public String sIcon;
	/** drawable id of the row's icon */
	public int nImageLogoID;
}
