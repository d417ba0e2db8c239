/*
 * Fills the member detail layout from one item, taken either from the fragment's own arguments on
 * start or from the hosting activity's call to loadTeaminfo. Views are set by id through AQuery,
 * and the action bar title becomes the member's name. The first row switches between position and
 * function depending on whether the item is a player.
 */
package com.dalrevan.willemii.teaminformation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCItem;

public class TeamInformationDetailFragment extends SherlockFragment {

	@Override
	public View onCreateView (LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_teaminformation_detail, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		if(this.getArguments() != null) {
			this.loadTeaminfo((SCItem)this.getArguments().getParcelable(TeamInformationFragment.ARGS_TEAMINFO_PARCELABLE_KEY));
		}
	}

	public void loadTeaminfo(SCItem scItem) {
		MainActivity.updateActionBarTitle(scItem.stringForKey("Naam"), this.getSherlockActivity().getSupportActionBar(), this.getActivity());
		AQuery aq = new AQuery(this.getView());

		// The two false flags turn off AQuery's memory and file cache for this photo.
		aq.id(R.id.teaminformation_detail_image).image(scItem.stringForKey("Foto"),false,false);

		aq.id(R.id.teaminfo_detail_name_surname).text(scItem.stringForKey("Naam"));

		// The item must hold a Boolean under "player". True labels the first row "Positie" and
		// shows the position; false labels it "Functie" and shows the staff function instead.
		if ((Boolean)scItem.objectForKey("player")) {
			aq.id(R.id.teamdetail_first_row_title).text("Positie");
			aq.id(R.id.teaminfo_detail_function).text(scItem.stringForKey("Positie"));
		}
		else {
			aq.id(R.id.teamdetail_first_row_title).text("Functie");
			aq.id(R.id.teaminfo_detail_function).text(scItem.stringForKey("Functie"));
		}
		
		aq.id(R.id.teaminfo_detail_placeofbirth).text(scItem.stringForKey("Geboorteplaats"));
		aq.id(R.id.teaminfo_detail_nationality).text(scItem.stringForKey("Nationaliteit"));
		aq.id(R.id.teaminfo_detail_birthdate).text(scItem.stringForKey("Geboortedatum"));
		aq.id(R.id.teaminfo_detail_debute).text(scItem.stringForKey("Debuut"));
		aq.id(R.id.teaminfo_detail_leg).text(scItem.stringForKey("Been"));
		aq.id(R.id.teaminfo_detail_height).text(scItem.stringForKey("Lengte"));
		aq.id(R.id.teaminfo_detail_number).text(scItem.stringForKey("Rugnummer"));

		aq.id(R.id.teaminfo_detail_carreer).text(scItem.stringForKey("Loopbaan"));

	}

}
