/*
 * Lists the season's match schedule and reports a tapped match to the hosting activity. The list
 * adapter registers with the AppConstants singleton as a property change listener and asks it to
 * refresh both the schedule and the opponent list. Only once both are loaded does it copy
 * AppConstants.matchScheduleItems into the shared items field, refresh the list and hide the
 * progress bar. onAttach requires the activity to implement MatchScheduleListSelectionListener,
 * and onDetach cancels both requests and unregisters the adapter. While rendering a row, the
 * adapter stores the formatted match title on the item for the detail screen's title fallback.
 */
package com.dalrevan.willemii.matchschedule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MatchScheduleFragment extends SherlockListFragment
{
	/**
	 * Set in onAttach and cleared in onDetach. Row clicks between those calls reach the hosting
	 * activity.
	 */
	MatchScheduleListSelectionListener mCallback;
	private  MatchScheduleAdapter mMatchScheduleAdapter;
	/**
	 * Written by the adapter with the shared schedule list and read both for row rendering and for
	 * click handling. A list position therefore maps directly to an index here.
	 */
	private ArrayList<SCItem> items;
	
	/**
	 * Implemented by the hosting activity to receive the match a user taps.
	 */
	public interface MatchScheduleListSelectionListener 
	{
		public void MatchScheduleListSelectionChanged(SCItem item);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_match_schedule, container, false);
		return v;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
	    super.onAttach(activity);

	    try 
	    {
	    	mCallback = (MatchScheduleListSelectionListener) activity;
	    } 
	    catch (ClassCastException e) 
	    {
	        // Rethrown with a message naming the activity, so a host lacking the interface fails
	        // as soon as the fragment attaches.
	        throw new ClassCastException("Activity " + getActivity().toString()+ " has not implemented MatchScheduleListSelectionListener");
	    }
	}
	
	@Override
	public void onDetach() 
	{
		mCallback = null;
		// The schedule and opponent requests started by the adapter are cancelled, and the adapter
		// then unregisters from AppConstants.
		AppConstants.getInstance().cancelMatchScheduleRequest();
		AppConstants.getInstance().cancelOpponentsRequest();
		mMatchScheduleAdapter.removeListener();
		super.onDetach();
	}	
	
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) 
	 {
	     super.onViewCreated(view, savedInstanceState);
	     
	     // Created here, not in onCreate, because the constructor may show the progress bar, and
	     // that needs the fragment's view.
	     mMatchScheduleAdapter = new MatchScheduleAdapter();
	     setListAdapter(mMatchScheduleAdapter);
	 }
	 
	 @Override
	 public void onDestroyView()
	 {
		 super.onDestroyView();
		 
		 // Unregistering here as well as in onDetach stops change events from reaching an adapter
		 // whose row views are gone.
		 AppConstants.getInstance().removePropertyChangeListener(mMatchScheduleAdapter);
	 }
	 
	 public void showProgressBar()
	 {
		 getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	 }
	 
	 public void hideProgressBar()
	 {
		 getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
	 }
	 
	 @Override
	 public void onListItemClick(ListView l, View v, int position, long id)
	 {
		 super.onListItemClick(l, v, position, id);
		 
	     // Positions match indexes into items because the adapter's count is items.size().
	     mCallback.MatchScheduleListSelectionChanged(items.get(position));
	 }
	
	/**
	 * Binds items to rows and reacts to AppConstants property changes named "matchScheduleItems"
	 * or "seasonOpponents".
	 */
	private class MatchScheduleAdapter extends BaseAdapter implements PropertyChangeListener
	{
		/**
		 * Caches a row's text views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewHolder 
		{
			public TextView dateDay;
			public TextView dateMonth;
			public TextView dateYear;
			public TextView teams;
			public TextView startingTime;
			public TextView leagueName;
		}
		
		public void removeListener()
		{
			AppConstants.getInstance().removePropertyChangeListener(this);
		}		
		
		/**
		 * Both branches wait until the schedule and the opponents are both non-null, because row
		 * titles look up opponent display names. Whichever of the two arrives second triggers the
		 * refresh.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) 
		{
			// Listen for changes of the matchScheduleItems property
			//
			if (propertyChangeEvent.getPropertyName().equals("matchScheduleItems")) 
			{
				if ( AppConstants.matchScheduleItems != null && AppConstants.seasonOpponents != null )
				{
					items = AppConstants.matchScheduleItems;
					notifyDataSetChanged();
					hideProgressBar();
				}
			}
			
			// Listen for changes of the seasonOpponents property
			//
			else if (propertyChangeEvent.getPropertyName().equals("seasonOpponents")) 
			{
				if ( AppConstants.matchScheduleItems != null && AppConstants.seasonOpponents != null )
				{
					items = AppConstants.matchScheduleItems;
					notifyDataSetChanged();
					hideProgressBar();
				}
			}			
		}
		
		/**
		 * When both data sets are already cached, rows show at once while fresh data is requested.
		 * Registering before the update calls lets this adapter receive the change events those
		 * requests raise.
		 */
		public MatchScheduleAdapter()
		{
			if ( AppConstants.matchScheduleItems != null && AppConstants.seasonOpponents != null )
			{
				items = AppConstants.matchScheduleItems;
			}
			else
			{
				showProgressBar();
			}
			
			// Listen for updates and request fresh match schedule and opponent data
			//
			AppConstants.getInstance().addPropertyChangeListener(this);
			AppConstants.getInstance().updateMatchScheduleItems();
			AppConstants.getInstance().updateSeasonOpponents();
		}
		
		public int getCount() 
		{
			// Zero rows until both data sets are loaded.
			return items == null ? 0 : items.size();
	    }

		public Object getItem(int position)
		{
	         return null;
	    }

		public long getItemId(int position) 
		{
	         return position;
	    }	 
		 
		public View getView(int position, View view, ViewGroup viewGroup) 
		{
			ViewHolder holder;
			
			// A row is inflated and its holder built only when no recycled view is passed in.
			if (view == null) 
			{
				LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.row_match_schedule, viewGroup, false);
				
				holder = new ViewHolder();
				holder.dateDay = (TextView)view.findViewById(R.id.row_match_day);
				holder.dateMonth = (TextView)view.findViewById(R.id.row_match_month);
				holder.dateYear = (TextView)view.findViewById(R.id.row_match_year);
				holder.teams = (TextView)view.findViewById(R.id.row_match_teams);
				holder.startingTime = (TextView)view.findViewById(R.id.row_match_startingtime);
				holder.leagueName = (TextView)view.findViewById(R.id.row_match_league);
				

				// Set fonts to row view components
				//
				holder.dateDay.setTypeface(AppConstants.frutigerBoldCn);
				holder.dateMonth.setTypeface(AppConstants.frutigerBoldCn);
				holder.dateYear.setTypeface(AppConstants.frutigerBoldCn);
				holder.teams.setTypeface(AppConstants.frutigerBoldCn);
				holder.startingTime.setTypeface(AppConstants.frutigerLightCn);
				holder.leagueName.setTypeface(AppConstants.frutigerLightCn);				
				
				view.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder)view.getTag();
			}
			
			// Time, date, teams and league are only filled when the item has a play date, so a
			// recycled row is emptied first.
			holder.startingTime.setText("");
			holder.dateDay.setText("");
			holder.dateMonth.setText("");
			holder.dateYear.setText("");
			holder.teams.setText("");
			holder.leagueName.setText("");
			SCItem item = items.get(position);
			if (item != null)
			{
				// instanceof is false for null, so an item without "Speeldatum" leaves the emptied
				// row blank.
				Date d = item.dateForKey("Speeldatum");
				if ( d instanceof Date )
				{
					// Fill starting time field
					//
					SimpleDateFormat sdf = new SimpleDateFormat();
					// The time uses 24-hour hours and minutes with "u." appended, so a 14:30
					// kickoff shows as "14:30u.".
					sdf.applyLocalizedPattern("HH:mm");
					String dateTimeStr = sdf.format(d);
					holder.startingTime.setText(dateTimeStr + "u.");

					// Prepare date fields
					//
				    Calendar c = Calendar.getInstance();
				    c.setTime(d);
				    int day = c.get(Calendar.DATE);
				    // Calendar.MONTH is zero-based, matching the index into
				    // DateFormatSymbols.getMonths(), so January is index 0.
				    int month = c.get(Calendar.MONTH);
				    int year  = c.get(Calendar.YEAR);
				    
				    // Day 5 becomes "05"; day 12 stays "12".
				    String dayStr = day < 10 ? String.format("0%d", day) : String.valueOf(day);
				    String yearStr = String.valueOf(year);
				    // Month names come from the default locale and are uppercased and cut to three
				    // letters. In an English locale, September becomes "SEP".
				    String monthStr = new DateFormatSymbols().getMonths()[month];
				    if ( monthStr != null )
				    {
				    	monthStr = monthStr.toUpperCase();
				    }
				    else
				    {
				    	monthStr = "";
				    }
				    if ( monthStr.length() > 3 )
				    {
				    	// Sometimes monthStr is longer than 3 characters, cut it off after the third
				    	monthStr = monthStr.substring(0, 3);
				    }
				    
				    holder.dateDay.setText(dayStr);
				    holder.dateDay.setGravity(Gravity.TOP);
				    holder.dateMonth.setText(monthStr);
				    holder.dateYear.setText(yearStr);
				    
				    // Fill teams field, based on home or away
				    //
				    String formattedTitle = null;
				    // Home matches list the fixed club name first and the opponent second, and
				    // away matches reverse the order. The opponent's display name is looked up by
				    // the guid stored under "Tegenstander".
				    boolean thuiswedstrijd = (Boolean)item.objectForKey("Thuiswedstrijd");
				    if ( thuiswedstrijd )
				    {
				    	formattedTitle = String.format("Willem II - %s", AppConstants.seasonOpponentDisplayNameForGuid(item.stringForKey("Tegenstander")));
				    }
				    else
				    {
				    	formattedTitle = String.format("%s - Willem II", AppConstants.seasonOpponentDisplayNameForGuid(item.stringForKey("Tegenstander")));
				    }
				    holder.teams.setText(formattedTitle);
				    // Stored on the shared item so the detail screen can use it as its fallback
				    // title. This happens only for rows that have been rendered with a play date.
				    item.putStringForKey("FormattedMatchTitle", formattedTitle);
				    
				    // Fill competition field
				    //
				    holder.leagueName.setText(item.stringForKey("Competitie"));
				}
			}
			
			return view;
		}
	}
}
