/*
 * List adapter for authorized-device accounts. Each row shows the phone number and a "MoboID: "
 * label, and shows exactly one of the active or inactive layouts based on the account's active
 * flag.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.model.ModelAuthorizeDevice;
import vn.lanbevan.mobo.sdk.R;

public class AdapterSelectAccountListPhoneNumber extends BaseAdapter {

	private Context context;
	private List<ModelAuthorizeDevice> listModelAuthorize;

	public AdapterSelectAccountListPhoneNumber(Context context, List<ModelAuthorizeDevice> listModelAuthorize) {
		this.context = context;
		this.listModelAuthorize = listModelAuthorize;
	}

	@Override
	public int getCount() {
		return listModelAuthorize.size();
	}

	@Override
	public Object getItem(int position) {
		return listModelAuthorize.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, not account ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a fresh row every time without reusing convertView, so the visibility set below
		// always starts from the layout's defaults.
		View vi = inflater.inflate(R.layout.sdk_mobo_sign_on_list_item, null);
		TextView phoneNumber = (TextView) vi.findViewById(R.id.well_come_text_header);
		phoneNumber.setText(listModelAuthorize.get(position).getPhone());
		TextView moboId = (TextView) vi.findViewById(R.id.wellcome_message_name);
		moboId.setText("MoboID: " + listModelAuthorize.get(position).getMoboId());
		
		boolean activateFlag = listModelAuthorize.get(position).getIsActive();
		
		LinearLayout activelayout = (LinearLayout) vi.findViewById(R.id.layout_active);
		LinearLayout unactivelayout = (LinearLayout) vi.findViewById(R.id.layout_unactive);
		
		// Both layouts get an explicit visibility, so one is shown and the other is removed from
		// layout space.
		if (activateFlag) {
			activelayout.setVisibility(View.VISIBLE);
			unactivelayout.setVisibility(View.GONE);
		}else{
			unactivelayout.setVisibility(View.VISIBLE);
			activelayout.setVisibility(View.GONE);
		}
		
		return vi;
	}

}
