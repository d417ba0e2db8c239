/*
 * Supplies the menu rows from two parallel fixed arrays, holding one label and one icon glyph per
 * index, with icons drawn in a bundled font. On narrow screens the first entry is hidden: one row
 * fewer is reported and every row index is shifted up by one. In widescreen all entries show.
 * MenuFragment sets the highlighted index and the showText flag, then calls notifyDataSetChanged
 * to redraw.
 */
package com.dalrevan.willemii.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;

public class MenuAdapter extends ArrayAdapter<String> {

	private static Typeface iconTypeFace;
	private static Typeface labelTypeFace;

	public static final String[] labelValues = { "Home", //
			"Nieuws", //
			"WII Kings Nieuws", //
			"Businessnieuws", //
			"Twitter", //
			"Video's", //
			"Wedstrijdprogramma", //
			"Wedstrijdstatistieken", //
			"Stand", //
			"Spelerspaspoorten", //
			"Trainingstijden", //
			"Kaartverkoop", //
			"Locatie", //
			"Stadion en openingstijden", //
			"Over deze app", //
	};
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set; getView compares it
	 * against the already shifted index.
	 */
	private long selectedListPosition = -1;

	/**
	 * When false, rows show icons only.
	 */
	public boolean showText = true;

	/**
	 * Must keep the same length and order as labelValues, because entry i is the icon for label i.
	 */
	private final String[] iconValues = { "\ue009", //
			"\ue000", //
			"\ue000", //
			"\ue000", //
			"\ue001", //
			"\ue002", //
			"\ue008", //
			"\ue00a", //
			"\ue003", //
			"\ue005", //
			"\ue008", //
			"\ue00b", //
			"\ue006", //
			"\ue007", //
			"\ue004", //
	};

	public MenuAdapter(final Context context) {
		super(context, R.layout.row_menu_item, R.id.menu_row_item_textview);

		iconTypeFace = Typeface.createFromAsset(getContext().getAssets(),
				"ico-WII-App.ttf");
	}

	/**
	 * 14 rows on narrow screens and 15 in widescreen, so the shifted index below never runs past
	 * the arrays.
	 */
	public int getCount() {
		return !MainActivity.mWidescreen ? labelValues.length - 1
				: labelValues.length;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		// Example: on a narrow screen row 0 reads index 1, "Nieuws", and row 2 reads index 3,
		// "Businessnieuws".
		if (!MainActivity.mWidescreen) {
			position += 1;
		}

		// reuse views
		ViewHolder holder;

		// Views are inflated and looked up only for a new row; recycled rows carry their
		// ViewHolder in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_menu_item, null);

			holder = new ViewHolder();
			holder.iconTextView = (TextView) convertView
					.findViewById(R.id.menu_row_item_icon_textview);
			holder.iconTextView.setTypeface(MenuAdapter.iconTypeFace);
			holder.labelTextView = (TextView) convertView
					.findViewById(R.id.menu_row_item_textview);
			// A null family keeps the default font, made bold.
			holder.labelTextView.setTypeface(null, Typeface.BOLD);

			convertView.setTag(holder);
		} else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iconTextView.setText(iconValues[position]);
		// The selected row stands out in white against the grey of the menu.
		convertView.setBackgroundColor(position == selectedListPosition ? getContext()
				.getResources().getColor(R.color.background_default) : Color.TRANSPARENT);

		if (showText) {
			holder.labelTextView.setText(labelValues[position]);
		} else {
			// Cleared explicitly because a recycled row may still hold an earlier label.
			holder.labelTextView.setText("");
		}

		return convertView;

	}

	public void setSelectedListPosition(final long position) {
		this.selectedListPosition = position;
	}

	protected class ViewHolder {
		public TextView iconTextView;
		public TextView labelTextView;
	}

}
