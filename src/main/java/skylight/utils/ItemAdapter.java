/*
 * Shows gift Items as rows with an icon, a name and a send button, and remembers one chosen item
 * id. The tanglai flag, fixed at construction, decides which button image getView uses. When
 * tanglai is true, each item's status picks an enabled or dimmed image; when it is false, one
 * fixed image is used. Rows are inflated from a fixed layout and reused through a Holder kept as
 * the view tag.
 */
package skylight.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import skylight.model.Item;

import vn.lanbevan.skylightsdk.R;

public class ItemAdapter extends ArrayAdapter<Item> {
	private List<Item> lstItem;
	Context context; 
	String item_id;
	boolean tanglai;
    /**
     * Static and reassigned by each constructor, so every ItemAdapter shares the most recently
     * created loader.
     */
    static ImageLoader imageLoader;
    LayoutInflater mInflater;

	public ItemAdapter(Context context, int textViewResourceId, List<Item> objects, boolean _tanglai) 
	{
	    super(context, textViewResourceId, objects);
	    lstItem = objects;
	    this.context = context;
	    this.tanglai = _tanglai;
        imageLoader = new ImageLoader(context, "ImageLoader");
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	}

	@Override
	public int getCount() {		
		return lstItem.size();
	}

	@Override
	public Item getItem(int position) {
		return lstItem.get(position);
	}
	/**
	 * Stores the item_id at pos for later lookup with the no-argument getItemId, which is separate
	 * from the adapter's getItemId(int).
	 */
	public void setItemId(int pos){
		item_id = getItem(pos).item_id;
	}
	/**
	 * Returns null until setItemId has been called.
	 */
	public String getItemId(){
		return item_id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gift_item, parent, false);
            holder = new Holder();
            holder.ivGiftIcon = (ImageView) convertView.findViewById(R.id.ivGiftIcon);
            holder.tvGiftContent = (TextView) convertView.findViewById(R.id.tvGiftContent);
            holder.ivGiftSend = (ImageView) convertView.findViewById(R.id.ivGiftSend);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The button image must be set on every path because reused rows would otherwise keep the
        // previous row's image.
        if(tanglai){
        	// The match ignores case, so "ENABLE" also gets the bright image. Any other value gets
        	// the dimmed one, and a null status throws NullPointerException.
        	if(lstItem.get(position).status.equalsIgnoreCase("enable"))
        		holder.ivGiftSend.setImageResource(R.drawable.skylight_event_tanglai);
        	else holder.ivGiftSend.setImageResource(R.drawable.skylight_event_tanglai_dim);
        }
        else holder.ivGiftSend.setImageResource(R.drawable.skylight_event_tangqua_button);
        
        imageLoader.DisplayImage(lstItem.get(position).icon, holder.ivGiftIcon);
        
        holder.tvGiftContent.setText(lstItem.get(position).name);
        return convertView;
    }
    private static class Holder {
        public ImageView ivGiftIcon;
        public TextView tvGiftContent;
        public ImageView ivGiftSend;
    }
}
