/*
 * List fragment that shows the app menu through a MenuAdapter and reports taps to its host
 * activity, which must implement MenuSelectionListener. The adapter is created in onAttach, so
 * setSelectedListPosition and setShowText work only after the fragment is attached. In widescreen
 * a tap also highlights the row here; otherwise the host is only told the id.
 */
package com.dalrevan.willemii.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;

public class MenuFragment extends SherlockListFragment {

	public static final int SELECTION_NONE = -141;

	private MenuAdapter mMenuAdapter;

	public interface MenuSelectionListener {
		public void MenuSelectionDidChange(long id);
	}

	/**
	 * Set in onAttach from the host activity.
	 */
	MenuSelectionListener mCallback;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (MenuSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " MUST implement MenuSelectionListener: MenuFragment");
		}

		// Built here so the adapter exists as soon as the host can call into the fragment.
		mMenuAdapter = new MenuAdapter(activity.getBaseContext());
		setListAdapter(mMenuAdapter);
	}

	public void setSelectedListPosition(final long position) {
		mMenuAdapter.setSelectedListPosition(position);
		// Needed so visible rows redraw with the new highlight.
		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {

		// Widescreen mode - set selected listview position
		if (MainActivity.mWidescreen) {
			// An ArrayAdapter reports each row's position as its id, and widescreen applies no
			// index shift, so this matches the index getView compares.
			setSelectedListPosition(id);
			mCallback.MenuSelectionDidChange(id);
		} else {
			mCallback.MenuSelectionDidChange(id);
		}

	}

	public void setShowText(boolean showText) {
		mMenuAdapter.showText = showText;
		mMenuAdapter.notifyDataSetChanged();
	}

}
