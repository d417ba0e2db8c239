/*
 * Shows a team roster as one list: four player groups (aanvallers, middenvelders, verdedigers,
 * doelmannen), then staff, all read from static data on AppConstants. The adapter is built in
 * onActivityCreated. If data is already there it is sorted into groups at once; otherwise the
 * progress bar is shown. Either way the adapter registers as a property-change listener and asks
 * for fresh data. A "playersStaff" event that finds both players and staff present refreshes the
 * list, unregisters the adapter and hides the progress bar. getView and onListItemClick map a row
 * position onto the five lists in the same order, and a click hands the item to the host activity
 * through TeamInformationSelectionListener.
 */
package com.dalrevan.willemii.teaminformation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class TeamInformationFragment extends SherlockListFragment {
	public static final String ARGS_TEAMINFO_PARCELABLE_KEY = "EXTRA_TEAMINFO_ITEM";
	private TeamInfoAdapter mTeamInfoAdapter;
	/**
	 * Starts as an empty list so that getCount and getView work before any data has arrived; the
	 * adapter later points it at AppConstants.staff.
	 */
	private ArrayList<SCItem> staff = new ArrayList<SCItem>();
	private ArrayList<SCItem> aanvallers = new ArrayList<SCItem>();
	private ArrayList<SCItem> middenvelders = new ArrayList<SCItem>();
	private ArrayList<SCItem> verdedigers = new ArrayList<SCItem>();
	private ArrayList<SCItem> doelmannen = new ArrayList<SCItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teaminformation, container,
				false);
	}

	/**
	 * For example, 50 dp at a display density of 2.0 gives 100 pixels.
	 */
	public int getPixelsForDp(int dp) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter constructor calls showProgressBar, which needs getView(), so it must be
		// built after onCreateView has returned the layout.
		mTeamInfoAdapter = new TeamInfoAdapter();
		setListAdapter(mTeamInfoAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (TeamInformationSelectionListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity " + getActivity().toString()
					+ " has not implemented TeamInformationSelectionChanged");
		}
	}

	// Container Activity must implement this interface
	public interface TeamInformationSelectionListener {
		public void TeamInformationSelectionChanged(SCItem item);
	}

	TeamInformationSelectionListener mCallback;

	@Override
	public void onDetach() {
		// Stops the pending request and the listener, so no data event reaches an adapter whose
		// fragment has left its activity.
		AppConstants.getInstance().cancelPlayersStaffRequest();
		AppConstants.getInstance().removePropertyChangeListener(mTeamInfoAdapter);
		mCallback = null;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A fragment replaced onto the back stack loses its view; the new adapter made in
		// onActivityCreated registers again.
		AppConstants.getInstance().removePropertyChangeListener(mTeamInfoAdapter);
	}

	private void showProgressBar() {
		View v = getView().findViewById(R.id.progressBar);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		View v = getView().findViewById(R.id.progressBar);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SCItem scItem = null;

		// Rows follow the five lists in order: with ac 3, mc 4, vc 5 and dc 2 the total is 14, so
		// position 5 is middenvelders index 2 and position 14 is staff index 0.
		int ac = aanvallers.size();
		int mc = middenvelders.size();
		int vc = verdedigers.size();
		int dc = doelmannen.size();
		int totalPlayersCount = ac+mc+vc+dc;
		
		if (position >= totalPlayersCount) {
			scItem = staff.get(position - totalPlayersCount);
			// The "player" flag tells the receiving activity whether the item came from staff or
			// from one of the four player lists.
			scItem.putBooleanForKey("player", false);
		} else {
			if ( position < ac) {
				scItem = aanvallers.get(position);
			} else if (position < ac+mc) {
				scItem = middenvelders.get(position - ac);
			} else if (position < ac+mc+vc) {
				scItem = verdedigers.get(position - (ac+mc));
			} else if (position < ac+mc+vc+dc) {
				scItem = doelmannen.get(position - (ac+mc+vc));
			}
			scItem.putBooleanForKey("player", true);
		}

		if (scItem != null) {
			mCallback.TeamInformationSelectionChanged(scItem);
		}
	}

	

	/**
	 * Builds new lists rather than clearing the old ones and keys on the "Positie" value; a player
	 * whose value matches none of the four strings lands in no list and gets no row. When
	 * AppConstants.players is null, the previous lists are kept.
	 */
	private void distributePlayersToPositions() {
		if (AppConstants.players != null) {
			aanvallers = new ArrayList<SCItem>();
			middenvelders = new ArrayList<SCItem>();
			verdedigers = new ArrayList<SCItem>();
			doelmannen = new ArrayList<SCItem>();

			for (SCItem pl : AppConstants.players) {
				String pos = pl.stringForKey("Positie");
				if (pos.equals("Aanvaller")) {
					aanvallers.add(pl);
				} else if (pos.equals("Middenvelder")) {
					middenvelders.add(pl);
				} else if (pos.equals("Verdediger")) {
					verdedigers.add(pl);
				} else if (pos.equals("Doelman")) {
					doelmannen.add(pl);
				}
			}

		}
	}
	
	
	private class TeamInfoAdapter extends BaseAdapter implements
			PropertyChangeListener {

		public TeamInfoAdapter() {
			// Without both lists only the spinner shows, and the list stays at whatever the five
			// lists hold (empty on first creation).
			if (AppConstants.players == null || AppConstants.staff == null) {
				showProgressBar();
			} else {
				distributePlayersToPositions();
				staff = AppConstants.staff;
			}

			// Registration and the update request happen even when cached data was used, so the
			// list is refreshed with newer data when it arrives.
			AppConstants.getInstance().addPropertyChangeListener(this);
			AppConstants.getInstance().updatePlayersStaff();
		}

		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			// AppConstants notifies about other properties too; only "playersStaff" concerns this
			// list.
			if (propertyChangeEvent.getPropertyName().equals("playersStaff")) {
				// Staff that hasn't arrived keeps the previous list, as players do.
				if (AppConstants.staff != null)
					staff = AppConstants.staff;
				distributePlayersToPositions();

				// If either list is still missing, the listener stays registered and waits for a
				// later event.
				if (AppConstants.staff != null
						&& AppConstants.players != null) {
					notifyDataSetChanged();
					AppConstants.getInstance().removePropertyChangeListener(this);
					// progress bar weer weg
					hideProgressBar();
				}
			}
		}

		@Override
		public int getCount() {
			// Must match the position layout used in getView and onListItemClick: the player lists
			// first, then staff.
			return aanvallers.size() + middenvelders.size()
					+ verdedigers.size() + doelmannen.size() + staff.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so the findViewById lookups and
			// typeface setup happen only when a row is first inflated.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate( R.layout.row_teaminformation_item,
						viewGroup, false);

				holder = new ViewHolder();
				holder.section = (TextView) view
						.findViewById(R.id.row_teaminformation_item_section);
				holder.title = (TextView) view
						.findViewById(R.id.row_teaminformation_item_title);
				holder.subtitle = (TextView) view
						.findViewById(R.id.row_teaminformation_item_subtitle);
				holder.leftBox = (RelativeLayout) view
						.findViewById(R.id.row_teaminformation_left_box);
				holder.rugNummer = (TextView) view
						.findViewById(R.id.row_teaminformation_item_image_text);

				holder.title.setTypeface(AppConstants.frutigerBoldCn);

				holder.subtitle.setTypeface(AppConstants.frutigerLightCn);
				holder.subtitle.setTypeface(AppConstants.frutigerBoldCn);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			int ac = aanvallers.size();
			int mc = middenvelders.size();
			int vc = verdedigers.size();
			int dc = doelmannen.size();
			// The header tests also cover empty groups: with ac 0 and mc 3, position 0 fails the
			// first test, matches position == ac, and gets the "Middenvelders" header.
			int totalPlayersCount = ac+mc+vc+dc;
			
			// A header appears on the first row of each group; an empty group has none. Visibility
			// is set in every branch because rows are recycled and may carry an old state.
			if (position == 0 && ac > 0) {
				holder.section.setText("Aanvallers");
				holder.section.setVisibility(View.VISIBLE);
			} else if (position == ac && mc > 0) {
				holder.section.setText("Middenvelders");
				holder.section.setVisibility(View.VISIBLE);
			} else if (position == ac+mc && vc > 0) {
				holder.section.setText("Verdedigers");
				holder.section.setVisibility(View.VISIBLE);
			} else if (position == ac + mc + vc && dc > 0) {
				holder.section.setText("Doelmannen");
				holder.section.setVisibility(View.VISIBLE);
			} else if (position == ac + mc + vc + dc) {
				holder.section.setText("Staff");
				holder.section.setVisibility(View.VISIBLE);
			} else {
				holder.section.setVisibility(View.GONE);
			}

			// Converted per row, so the 50 dp minimum height scales with display density.
			view.setMinimumHeight(getPixelsForDp(50));

			SCItem scItem = null;
			// In dp; 14 for player rows and 8 for staff rows, turned into pixels before it is
			// applied to the title.
			int titleTopMargin = 14;
			// if not player, then probably staff item
			// staff items show their function instead of an image
			if (position >= totalPlayersCount) {
				scItem = staff.get(position - totalPlayersCount);

				holder.subtitle.setText(scItem.stringForKey("Functie"));

				holder.subtitle.setVisibility(View.VISIBLE);
				holder.leftBox.setVisibility(View.GONE);

				// look different if item is staff
				titleTopMargin = 8;
			} else {
				if (position < ac) {
					scItem = aanvallers.get(position);
				} else if (position < ac+mc) {
					scItem = middenvelders.get(position - ac);
				} else if (position < ac+mc+vc) {
					scItem = verdedigers.get(position - (ac+mc));
				} else if (position < ac+mc+vc+dc) {
					scItem = doelmannen.get(position - (ac+mc+vc));
				}

				// A position that falls in no player list gets an empty item, so the stringForKey
				// calls below still have an object.
				if (scItem == null)
					scItem = new SCItem();

				// INVISIBLE keeps the subtitle's space in the layout while hiding it, unlike the
				// GONE used for leftBox on staff rows.
				holder.subtitle.setVisibility(View.INVISIBLE);
				holder.leftBox.setVisibility(View.VISIBLE);

				holder.rugNummer.setText(scItem.stringForKey("Rugnummer"));
			}

			// margins are given in dp and converted to pixels
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title
					.getLayoutParams();
			// Both title and subtitle get 2 dp side margins; the subtitle's top margin is zero.
			int lrPadding = getPixelsForDp(2);
			titleTopMargin = getPixelsForDp(titleTopMargin);

			params.setMargins(lrPadding, titleTopMargin, lrPadding, 0);

			holder.title.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) holder.subtitle
					.getLayoutParams();
			params.setMargins(lrPadding, 0, lrPadding, 0);
			holder.subtitle.setLayoutParams(params);

			// The name is set last because both the staff and the player branch need it.
			holder.title.setText(scItem.stringForKey("Naam"));

			return view;
		}

		/**
		 * Caches one row's child views so that getView can refill a recycled row.
		 */
		private class ViewHolder {
			TextView section;

			TextView title;
			TextView subtitle;

			RelativeLayout leftBox;
			TextView rugNummer;
		}
	}
}
