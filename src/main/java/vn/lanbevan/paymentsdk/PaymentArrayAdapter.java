package vn.lanbevan.paymentsdk;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.utils.ImageLoader;
import com.me.utils.Utilities;

import java.util.ArrayList;

/** The rows of the payment dialog's list (layout payment_item); their look follows the screen shown. */
public class PaymentArrayAdapter extends BaseAdapter {
	/** Payment.TYPE_SCREEN_PAYMENT, TYPE_SCREEN_SALE or the index of the payment method shown */
	public int type;
	private String keyScreen = Payment.KEY_SCREEN_PAYMENT;
	private ArrayList<PaymentListModel> lists = new ArrayList<PaymentListModel>();
	private int nSquareSize;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private Typeface regular_font;

	public PaymentArrayAdapter(Activity activity, int squareSize) {
		nSquareSize = squareSize;
		mInflater = LayoutInflater.from(activity);
		imageLoader = new ImageLoader(activity, "Icon");
		regular_font = Typeface.createFromAsset(activity.getAssets(), "fonts/HelveticaNeue-Regular.ttf");
	}

	public void setLists(ArrayList<PaymentListModel> lists) {
		this.lists = lists;
	}

	public void setType(int type, String keyScreen) {
		this.type = type;
		this.keyScreen = keyScreen;
	}

	private int getPX(int pxIphone) {
		return nSquareSize * pxIphone / 640;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public PaymentListModel getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.payment_item, parent, false);
			holder = new Holder();
			holder.ivMoPayIconLogo = (ImageView) convertView.findViewById(R.id.ivMoPayIconLogo);
			holder.ivMoPayIconNext = (ImageView) convertView.findViewById(R.id.ivMoPayIconNext);
			holder.relaMopayTitle = convertView.findViewById(R.id.relaMopayTitle);
			holder.relaMoPaySubTitle = convertView.findViewById(R.id.relaMoPaySubTitle);
			holder.tvMoPayTitle = setFont((TextView) convertView.findViewById(R.id.tvMoPayTitle), 30, Typeface.BOLD);
			holder.tvMoPaySubTitleUp = setFont((TextView) convertView.findViewById(R.id.tvMoPaySubTitleUp), 28, Typeface.BOLD);
			holder.tvMoPaySubTitleDown = setFont((TextView) convertView.findViewById(R.id.tvMoPaySubTitleDown), 22, Typeface.NORMAL);
			holder.tvPrice = setFont((TextView) convertView.findViewById(R.id.tvPrice), 28, Typeface.BOLD);
			holder.ivMoPayIconLogo.getLayoutParams().height = getPX(64);
			holder.ivMoPayIconLogo.getLayoutParams().width = getPX(64);
			holder.ivMoPayIconNext.getLayoutParams().height = getPX(32);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PaymentListModel model = lists.get(position);

		// an icon from the server wins over the built-in one
		if (!Utilities.isNullOrEmpty(model.sIcon)) {
			imageLoader.DisplayImage(model.sIcon, holder.ivMoPayIconLogo);
		} else {
			holder.ivMoPayIconLogo.setImageResource(model.nImageLogoID);
		}

		// rows with a second line: SMS syntaxes, promotions
		boolean twoLines = !Utilities.isNullOrEmpty(model.sSubTitle);
		holder.relaMopayTitle.setVisibility(twoLines ? View.GONE : View.VISIBLE);
		holder.relaMoPaySubTitle.setVisibility(twoLines ? View.VISIBLE : View.GONE);
		holder.tvMoPayTitle.setText(model.sTitle);
		holder.tvMoPaySubTitleUp.setText(model.sTitle);
		holder.tvMoPaySubTitleDown.setText(model.sSubTitle);

		// in-app and SMS rows are bought at once, with a price; the others open a next screen
		boolean priced = Payment.KEY_SCREEN_INAPPPURCHASE.equals(keyScreen) || Payment.KEY_SCREEN_SMS.equals(keyScreen);
		holder.tvPrice.setVisibility(priced ? View.VISIBLE : View.GONE);
		holder.tvPrice.setText(model.sPrice);
		holder.ivMoPayIconNext.setVisibility(priced ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private TextView setFont(TextView tv, int size, int style) {
		tv.setTypeface(regular_font, style);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPX(size));
		return tv;
	}

	private static class Holder {
		ImageView ivMoPayIconLogo;
		ImageView ivMoPayIconNext;
		View relaMopayTitle;
		View relaMoPaySubTitle;
		TextView tvMoPayTitle;
		TextView tvMoPaySubTitleUp;
		TextView tvMoPaySubTitleDown;
		TextView tvPrice;
	}
}
