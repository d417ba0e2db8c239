/*
 * Shows a score board list fed by shared AppConstants data. Each time the view is created, a new
 * adapter registers as a property-change listener on the AppConstants singleton, shows the
 * progress bar if data is missing, and requests both score statistics and season opponents. Each
 * "scoreStatistics" or "seasonOpponents" event copies AppConstants.scoreStatistics into the
 * fragment's scores list. Once both static lists are non-null, the adapter redraws the rows,
 * unregisters itself and hides the progress bar. Tearing down the view or the fragment removes the
 * listener, and destroy or detach cancels both requests.
 */
package com.dalrevan.willemii.scoreboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * A list fragment showing the score board.
 */
public class ScoreBoardFragment extends SherlockListFragment {

	/**
	 * A new instance is made in every onViewCreated; it is the object added to and removed from
	 * the AppConstants listeners.
	 */
	private ScoreBoardAdapter mScoreBoardAdapter;
	/**
	 * Shared between the fragment and its inner adapter. While it is null, getCount reports zero
	 * rows.
	 */
	private ArrayList<SCItem> scores;
	
	public ScoreBoardFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStated) {

		View rootView = inflater.inflate(R.layout.fragment_scoreboard, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter constructor may call showProgressBar, which needs getView, so it is built
		// here, after onCreateView has supplied the root view.
		mScoreBoardAdapter = new ScoreBoardAdapter();
		setListAdapter(mScoreBoardAdapter);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

		// A fragment replaced onto the back stack loses its view; the new adapter made in
		// onViewCreated registers again.
		AppConstants.getInstance().removePropertyChangeListener(mScoreBoardAdapter);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Cancels both AppConstants requests that the adapter started when it was constructed.
		AppConstants.getInstance().cancelOpponentsRequest();
		AppConstants.getInstance().cancelScoreStatisticsRequest();
		AppConstants.getInstance().removePropertyChangeListener(mScoreBoardAdapter);
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		
		// Cancelling again on detach also covers a fragment that is detached without being
		// destroyed.
		AppConstants.getInstance().cancelScoreStatisticsRequest();
		AppConstants.getInstance().cancelOpponentsRequest();
	}
	
	// region Progress Bar Functions
	public void showProgressBar(){
		// Works only while the fragment has a view, because getView returns null before
		// onCreateView and after onDestroyView.
		getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	public void hideProgressBar(){
		getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
	// endregion

	private class ScoreBoardAdapter extends BaseAdapter implements PropertyChangeListener{

		/**
		 * Both event names take the same path, since either request may complete first. The list
		 * is refreshed from AppConstants.scoreStatistics, but rows are redrawn only once both the
		 * statistics and the opponents are non-null.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("scoreStatistics")){
				scores = AppConstants.scoreStatistics;
				if(AppConstants.scoreStatistics != null && AppConstants.seasonOpponents != null){
					notifyDataSetChanged();
					
					// After the first complete pair, this adapter stops hearing about either
					// property until a new view creates a new adapter.
					AppConstants.getInstance().removePropertyChangeListener(this);
					hideProgressBar();
				}
			}
			else if( evt.getPropertyName().equals("seasonOpponents") ) {
				scores = AppConstants.scoreStatistics;
				if(AppConstants.scoreStatistics != null && AppConstants.seasonOpponents != null){
					notifyDataSetChanged();
					
					AppConstants.getInstance().removePropertyChangeListener(this);
					hideProgressBar();
				}			
			}			
		}

		public ScoreBoardAdapter() {
			
			// The progress bar stays visible until propertyChange sees both lists non-null and
			// hides it.
			if(scores == null || AppConstants.seasonOpponents == null){
				showProgressBar();
			}
			else{
				scores = AppConstants.scoreStatistics;
			}
			
			// The listener is registered before the update calls, so events fired by those updates
			// can reach it.
			AppConstants.getInstance().addPropertyChangeListener(this);
			AppConstants.getInstance().updateScoreStatistics();
			AppConstants.getInstance().updateSeasonOpponents();
		}

		@Override
		public int getCount() {
			// Zero rows while scores is null, so the list stays empty until data arrives.
			return scores == null ? 0 : scores.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read from scores directly in getView, so no item object is needed per position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A new row inflates the layout and caches its five TextViews in a ViewHolder stored
			// as the view's tag. A recycled row takes the cached holder back and skips the
			// findViewById lookups.
			if (convertView == null) {

				LayoutInflater layoutinflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = layoutinflater.inflate(R.layout.row_scoreboard_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.nr = (TextView) convertView.findViewById(R.id.row_scoreboard_nr);
				viewHolder.team = (TextView) convertView.findViewById(R.id.row_scoreboard_team);
				viewHolder.gs = (TextView) convertView.findViewById(R.id.row_scoreboard_gs);
				viewHolder.pt = (TextView) convertView.findViewById(R.id.row_scoreboard_pt);
				viewHolder.doelsaldo = (TextView) convertView.findViewById(R.id.row_scoreboard_doelsaldo);

				viewHolder.nr.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.team.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.gs.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.pt.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.doelsaldo.setTypeface(AppConstants.frutigerLightCn);
				
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			SCItem tempItem = scores.get(position);

			// The rank follows list order, e.g. position 0 shows "1" and position 4 shows "5".
			viewHolder.nr.setText(String.valueOf(position + 1));
			viewHolder.team.setText(tempItem.getDisplayName());
			// stringForKey returns "" for a missing or non-string field, so such a column shows
			// blank instead of failing.
			viewHolder.gs.setText(tempItem.stringForKey("Aantal wedstrijden"));
			viewHolder.pt.setText(tempItem.stringForKey("Aantal punten"));

			// With "Doelpunten voor" = "3" and "Doelpunten tegen" = "5" the column shows "3 - 5";
			// if both fields are missing it shows " - ".
			String doelsaldoStr = String.format("%s - %s", tempItem.stringForKey("Doelpunten voor"), tempItem.stringForKey("Doelpunten tegen"));			
			viewHolder.doelsaldo.setText(doelsaldoStr);
			
			// The highlighted row is matched case-insensitively on the display name and gets the
			// bold typeface in all five columns.
			if( tempItem.getDisplayName().equalsIgnoreCase("willem-ii") ) {
				viewHolder.nr.setTypeface(AppConstants.frutigerBoldCn);
				viewHolder.team.setTypeface(AppConstants.frutigerBoldCn);
				viewHolder.gs.setTypeface(AppConstants.frutigerBoldCn);
				viewHolder.pt.setTypeface(AppConstants.frutigerBoldCn);
				viewHolder.doelsaldo.setTypeface(AppConstants.frutigerBoldCn);
			}
			else {
				// Reset recycled rows that may still carry the bold typeface
				viewHolder.nr.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.team.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.gs.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.pt.setTypeface(AppConstants.frutigerLightCn);
				viewHolder.doelsaldo.setTypeface(AppConstants.frutigerLightCn);
			}

			return convertView;
		}
		
		/**
		 * Holds the five TextViews of one row view so they are looked up only once per inflated
		 * row.
		 */
		private class ViewHolder{
			public TextView nr;
			public TextView team;
			public TextView gs;
			public TextView pt;
			public TextView doelsaldo;
		}
	}
}
