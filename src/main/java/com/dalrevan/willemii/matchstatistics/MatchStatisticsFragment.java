/*
 * Lists the season's matches from shared lists on AppConstants and reports a tapped match to the
 * host activity. The adapter, created in onViewCreated, registers itself as a property change
 * listener on the AppConstants instance and asks for the match statistics, the season opponents
 * and the players/staff to be updated. A progress bar shows until all four static lists
 * (matchStatisticsItems, seasonOpponents, players, staff) are non-null. Each qualifying change
 * event checks the four lists again, then takes the match list, refreshes the rows and hides the
 * progress bar. The listener is removed in onDestroyView and onDetach, and onDetach also cancels
 * the pending requests.
 */
package com.dalrevan.willemii.matchstatistics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MatchStatisticsFragment extends SherlockListFragment {
    /**
     * This is the same list object as AppConstants.matchStatisticsItems, not a copy. It stays null
     * until all four lists are present, and getCount then reports zero rows.
     */
    private ArrayList<SCItem> mMatchItems;
    private MatchStatisticsAdapter mMatchStatisticsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_match_statistics, container, false);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast is done at attach time, so a host without the interface fails as soon as it
            // adds the fragment and not later, on the first row tap.
            mCallback = (MatchStatisticsListSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity " + getActivity().toString() + " has not implemented MatchStatisticsListSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity it has left.
        mCallback = null;

        // Cancels the requests for the three data sets that the adapter constructor asked to
        // update.
        AppConstants.getInstance().cancelOpponentsRequest();
        AppConstants.getInstance().cancelMatchStatisticsRequest();
        AppConstants.getInstance().cancelPlayersStaffRequest();

        // Removed here as well as in onDestroyView. AppConstants holds the adapter, and as a
        // non-static inner class the adapter holds a reference to this fragment.
        AppConstants.getInstance().removePropertyChangeListener(mMatchStatisticsAdapter);

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here and not in onCreateView, because its constructor may call
        // showProgressBar, which needs getView() to be non-null. Each new view gets a new adapter,
        // which registers a new listener.
        mMatchStatisticsAdapter = new MatchStatisticsAdapter();
        setListAdapter(mMatchStatisticsAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConstants.getInstance().removePropertyChangeListener(mMatchStatisticsAdapter);
    }

    /**
     * Needs the inflated layout to contain R.id.progressBar.
     */
    public void showProgressBar() {
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is valid only while the fragment is attached.
     */
    MatchStatisticsListSelectionListener mCallback; // Assigned in onAttach

    /**
     * Interface for sending the selection of a match to the activity
     */
    public interface MatchStatisticsListSelectionListener {
        // This function should send the selection of the fragment to the parent activity
        public void MatchStatisticsListSelectionChanged(SCItem matchItem);
    }

    /**
     * position indexes mMatchItems directly, the same index that getView uses to fill the row.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Notify the parent activity of the selection change
        mCallback.MatchStatisticsListSelectionChanged(mMatchItems.get(position));
    }

    private class MatchStatisticsAdapter extends BaseAdapter implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            String prop = propertyChangeEvent.getPropertyName();
            // Only these three property names trigger a refresh, and only once all four lists are
            // non-null. Events that arrive before the last data set is loaded are ignored, and the
            // progress bar keeps showing.
            if (    (prop.equals("matchStatisticsItems") || prop.equals("seasonOpponents") || prop.equals("playersStaff")) &&
                    AppConstants.matchStatisticsItems != null &&
                    AppConstants.seasonOpponents != null &&
                    AppConstants.players != null &&
                    AppConstants.staff != null) {

                // The shared list is taken by reference, so later changes to it show on the next
                // redraw.
                mMatchItems = AppConstants.matchStatisticsItems;
                this.notifyDataSetChanged();
                hideProgressBar();
            }
        }

        public MatchStatisticsAdapter() {
            if (AppConstants.matchStatisticsItems != null &&
                    AppConstants.seasonOpponents != null &&
                    AppConstants.players != null &&
                    AppConstants.staff != null) {
                mMatchItems = AppConstants.matchStatisticsItems;
            }
            else {
                showProgressBar();
            }

            // Registered before the three update calls, so the change events they cause can reach
            // this adapter.
            AppConstants.getInstance().addPropertyChangeListener(this);
            AppConstants.getInstance().updateMatchStatisticsItems();
            AppConstants.getInstance().updateSeasonOpponents();
            AppConstants.getInstance().updatePlayersStaff();
        }

        @Override
        public int getCount() {
            return mMatchItems == null ? 0 : mMatchItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The row position also serves as the item id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A new row is inflated and its TextViews are cached in a ViewHolder only when there
            // is no recycled view; a recycled row reuses the holder stored in its tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_match_statistics, viewGroup, false);

                holder = new ViewHolder();
                holder.score = (TextView) view.findViewById(R.id.row_statistics_score);
                holder.teams = (TextView) view.findViewById(R.id.row_match_teams);
                holder.startingTime = (TextView) view.findViewById(R.id.row_match_startingtime);
                holder.leagueName = (TextView) view.findViewById(R.id.row_match_league);

                holder.score.setTypeface(AppConstants.frutigerBoldCn, Typeface.BOLD);
                holder.teams.setTypeface(AppConstants.frutigerBoldCn, Typeface.BOLD);
                holder.startingTime.setTypeface(AppConstants.frutigerBoldCn);
                holder.leagueName.setTypeface(AppConstants.frutigerLightCn);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // A recycled row is emptied first, as it is filled only when Speeldatum is a Date.
            holder.startingTime.setText("");
            holder.score.setText("");
            holder.teams.setText("");
            holder.leagueName.setText("");
            SCItem item = mMatchItems.get(position);
            if (item != null) {
                // dateForKey returns an Object, and the row is filled only when that object is a
                // Date; otherwise the row stays blank.
                Object obj = item.dateForKey("Speeldatum");
                if (obj instanceof Date) {
                    Date d = (Date) obj;
                    // Uses the default locale, and applyLocalizedPattern reads the pattern letters
                    // in that locale's localized form. The output is day, abbreviated month,
                    // four-digit year and 24-hour time, and the "u." suffix is appended after it.
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.applyLocalizedPattern("dd MMM yyyy HH:mm");
                    String dateTimeStr = sdf.format(d);
                    holder.startingTime.setText(dateTimeStr + "u.");
                    holder.score.setText(item.stringForKey("Uitslag"));

                    String formattedTitle;
                    // Thuiswedstrijd is unboxed as a Boolean. A home match puts the club's own
                    // name first and the opponent second, and an away match reverses them. The
                    // opponent's display name is looked up from the GUID stored under
                    // Tegenstander.
                    if ((Boolean) item.objectForKey("Thuiswedstrijd")) {
                        formattedTitle = String.format("Home FC" + " - %s",
                                AppConstants.seasonOpponentDisplayNameForGuid(item.stringForKey("Tegenstander")));
                    }
                    else {
                        formattedTitle = String.format("%s" + " - Home FC",
                                AppConstants.seasonOpponentDisplayNameForGuid(item.stringForKey("Tegenstander")));
                    }
                    holder.teams.setText(formattedTitle);
                    // Written back into the item so that MatchReviewFragment can use it as a
                    // fallback title. Only matches whose row has been drawn get this value.
                    item.putStringForKey("FormattedMatchTitle", formattedTitle);

                    holder.leagueName.setText(item.stringForKey("Competitie"));
                }
            }


            return view;
        }

        /**
         * Caches the row's four TextViews so that findViewById runs only once per inflated row.
         */
        private class ViewHolder {
            public TextView score;
            public TextView teams;
            public TextView startingTime;
            public TextView leagueName;
        }
    }
}
