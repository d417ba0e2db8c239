/*
 * Shows the details of one match: header data from the match item passed in the arguments, then
 * tables of goals, substitutions and both line-ups, built from a list fetched in the background.
 * onStart reads the match, fills the header through setupMatchItem and starts an SCAsyncTask. Its
 * result is split by distributeMatchDetailsFromResult into per-category lists held in fields,
 * which setupGoals, setupSwitches and the two positions methods then turn into table rows.
 * Throughout, a player or trainer value starting with "{" is treated as a GUID of the app's own
 * club and is resolved to a name through AppConstants, while any other value is opponent text
 * shown as is. The host activity must implement MatchStatisticsReviewButtonListener, which
 * receives the match when the review button is pressed.
 */
package com.dalrevan.willemii.matchstatistics;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The view-building methods call getView() without a null check, so they may only run between
 * onCreateView and the destruction of the view; setupMatchDetails guards the asynchronous entry
 * point.
 */
public class MatchStatisticsDetailFragment extends SherlockFragment{


    /**
     * Arguments key under which the caller stores the match as a Parcelable SCItem; onStart reads
     * it back and does nothing at all when the key is absent.
     */
    public static String ARGS_KEY_PARCEL = "ARGS_KEY_PARCEL";

    /**
     * Match read from the arguments in onStart; the header, the request URL and the review-button
     * callback all use it.
     */
    public SCItem matchItem;

    /**
     * Result of cardTypeForPlayer. NONE means no card entry matched, and only the other three
     * values lead to an icon being drawn.
     */
    private enum CardType {
        YELLOW,
        RED,
        YELLOWYELLOWRED,
        NONE
    }

    private int randomIdPrefix=30100;
    /**
     * Paddings and card icon size in pixels. The defaults are replaced by dp conversions in
     * onCreateView, so the card size stays 0 until the view has been created.
     */
    private int paddingPixels = 10;
    private int paddingTopBottom = 8;
    private int cardImageHeight = 0;
    private int cardImageWidth = 0;

    /**
     * Copied from the match item's "Thuiswedstrijd" flag; decides which side's lists fill the home
     * and away tables and in which order the running score is printed.
     */
    private boolean homeGame;

    /**
     * Raw result list plus the per-category lists split from it. Each list is recreated for every
     * result and set to null in onDetach.
     */
    private ArrayList<SCItem> detailItem;
    private ArrayList<SCItem> goals;
    private ArrayList<SCItem> switches;

    /**
     * Cards split by side: entries whose "Speler" starts with "{" go to cards, all others to
     * cardsOpponent.
     */
    private ArrayList<SCItem> cards;
    private ArrayList<SCItem> cardsOpponent;

    private ArrayList<SCItem> players;
    private ArrayList<SCItem> reserve;
    private ArrayList<SCItem> playersOpponent;
    private ArrayList<SCItem> reserveOpponent;

    /**
     * At most one trainer per side, taken from the last matching item; loadPositions compares rows
     * against these two to recognise the coach row.
     */
    private SCItem trainer;
    private SCItem trainerOpponent;

    /**
     * Request currently in flight; cancelled in onPause and onDetach, and replaced by a new one on
     * each onStart.
     */
    private SCAsyncTask requestTask;


    /**
     * Callback the host activity must implement; onAttach enforces this with a cast.
     */
    public interface MatchStatisticsReviewButtonListener{
        public void MatchStatisticsReviewButtonPressed(SCItem match);
    }
    /**
     * Host activity seen as the listener; set in onAttach and cleared in onDetach, so the review
     * button only works while attached.
     */
    MatchStatisticsReviewButtonListener mCallback;



    public MatchStatisticsDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The dp sizes are converted here because resources need an attached context; at density 1.5,
     * for example, the 10dp side padding becomes 15px.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        paddingPixels = PixelsForDp(10);
        paddingTopBottom = PixelsForDp(8);
        cardImageHeight = PixelsForDp(20);
        cardImageWidth = PixelsForDp(15);
        return inflater.inflate(R.layout.fragment_match_statistics_detail, container,false);
    }

    /**
     * Converts dp to whole pixels using the display density and rounds to the nearest pixel; 15dp
     * at density 2.0 gives 30.
     */
    private int PixelsForDp(int dimens){
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimens, getResources().getDisplayMetrics()));
    }

    /**
     * Both toggle the same progress bar; shown when loading starts and hidden only after all
     * tables have been built.
     */
    public void showProgressBar(){
        getView().findViewById(R.id.match_statistics_detail_progressBar).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        getView().findViewById(R.id.match_statistics_detail_progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener fails immediately on attach, with a message
        // naming the activity, rather than later on a button press.
        try {
            mCallback = (MatchStatisticsReviewButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity " + getActivity().toString()
                    + " has not implemented MatchStatisticsReviewButtonListener");
        }
    }


    @Override
    public void onDetach() {
        // Cancelling the task here stops the result from being applied to a fragment that is no
        // longer attached.
        mCallback = null;

        if (requestTask != null){
            requestTask.cancel(true);
        }

        // These lists are rebuilt from scratch for the next result, so dropping them loses
        // nothing.
        detailItem = null;
        goals = null;
        switches = null;
        cards = null;
        cardsOpponent = null;
        players = null;
        playersOpponent = null;
        reserve = null;
        reserveOpponent = null;

        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the fragment reloads the match; the child-count
        // guards in the table builders keep rows from being appended a second time.
        Bundle args = getArguments();
        if(args != null && args.containsKey(ARGS_KEY_PARCEL)){
            matchItem = args.getParcelable(ARGS_KEY_PARCEL);
            // A missing match or display name shows a long toast instead of loading anything.
            if (matchItem != null && matchItem.getDisplayName() != null){
                loadDetailsForDisplayName();
            }else{
                Toast.makeText(getActivity(), "De statistieken kunnen niet worden ingeladen.", Toast.LENGTH_LONG).show();
            }
        }



    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the reload in onStart: each start makes a new request, and each pause cancels
        // the pending one.
        if (requestTask != null){
            requestTask.cancel(true);
        }
    }
    /**
     * Fills the header first, from data already in matchItem, then requests the details; both
     * steps rely on getView(), which exists by the time onStart runs.
     */
    public void loadDetailsForDisplayName(){

        showProgressBar();

        setupMatchItem();

        requestTask = new SCAsyncTask() {

            @Override
            protected void onAsyncTaskResult(Object result) {

                // Anything other than a non-empty list is ignored: no tables are drawn and the
                // progress bar is left as it is.
                if (result instanceof ArrayList){
                    ArrayList<SCItem>rItem = (ArrayList<SCItem>)result;
                    if (rItem.size() > 0){
                        setupMatchDetails(rItem);
                    }
                }
            }
        };
        // The request URL is derived from the match item by AppConstants.
        requestTask.execute(AppConstants.get_url_match_statistics_details(matchItem));
    }

    private void setupMatchDetails(ArrayList<SCItem> detailItem){

        // The result can arrive after the view is gone; in that case the null check skips all
        // drawing.
        if (getView() != null){

            this.detailItem = detailItem;

            // The split has to come first, because the four table builders read only the fields it
            // fills.
            distributeMatchDetailsFromResult();
            setupGoals();
            setupSwitches();
            setupHomePositions();
            setUpAwayPositions();

            hideProgressBar();
        }
    }

    /**
     * Files each detail item under the first keyword its display name contains, tested in the
     * order Doelpunt, Kaart, Wissel, Opstelling, Reserve, Trainer. A name holding two keywords
     * lands in the earlier category, and items with no keyword or a null name are dropped.
     */
    private void distributeMatchDetailsFromResult(){
        goals = new ArrayList<SCItem>();
        switches = new ArrayList<SCItem>();

        cards = new ArrayList<SCItem>();
        cardsOpponent = new ArrayList<SCItem>();

        players = new ArrayList<SCItem>();
        playersOpponent = new ArrayList<SCItem>();

        reserve = new ArrayList<SCItem>();
        reserveOpponent = new ArrayList<SCItem>();

        // Reset so that a trainer from a previous result does not carry over when the new result
        // has none.
        trainer = null;
        trainerOpponent = null;

        for (SCItem item : detailItem){
            String identifier = item.getDisplayName();
            if (identifier != null){
                if (identifier.contains("Doelpunt")){
                    goals.add(item);
                }else if (identifier.contains("Kaart")){
                    // Side test: a "{" prefix on Speler marks a GUID of the club's own player, and
                    // anything else is an opponent name in plain text.
                    if (item.stringForKey("Speler").startsWith("{")){
                        cards.add(item);
                    }else{
                        cardsOpponent.add(item);
                    }
                }else if (identifier.contains("Wissel")){
                    switches.add(item);
                }else if (identifier.contains("Opstelling")){
                    if(item.stringForKey("Speler").startsWith("{")){
                        players.add(item);
                    }else{
                        playersOpponent.add(item);
                    }
                }else if (identifier.contains("Reserve")){
                    if (item.stringForKey("Speler").startsWith("{")){
                        reserve.add(item);
                    }else{
                        reserveOpponent.add(item);
                    }
                }else if (identifier.contains("Trainer")){
                    // Trainers are split on their "Trainer" key rather than "Speler"; a later item
                    // for the same side replaces the earlier one.
                    if (item.stringForKey("Trainer").startsWith("{")){
                        trainer = item;
                    }else{
                        trainerOpponent = item;
                    }
                }
            }
        }

        // Orders items by numeric minute. For example, "45" against "12" gives 33, so minute 12
        // sorts first. If either minute is blank, the pair compares as equal, and because
        // Collections.sort is stable such items keep their server order.
        Comparator<SCItem> minComparator = new Comparator<SCItem>() {
            @Override
            public int compare(SCItem lhs, SCItem rhs) {
                if (lhs != null && rhs != null){
                    String minuut1 = lhs.stringForKey("Minuut").trim();
                    String minuut2 = rhs.stringForKey("Minuut").trim();
                    if (minuut1 != null && !minuut1.equals("") && minuut2 != null && !minuut2.equals(""))
                    {
                        int min1 = Integer.parseInt(minuut1);
                        int min2 = Integer.parseInt(minuut2);
                        return min1-min2;
                    }
                }
                return 0;
            }
        };

        // Only goals and substitutions are sorted. Line-ups and cards keep server order, and that
        // order also decides which card cardTypeForPlayer finds first.
        Collections.sort(goals,minComparator);
        Collections.sort(switches, minComparator);

    }

    private void setupMatchItem(){

        // The stored flag is unboxed through a cast, so the item must hold a Boolean under this
        // key.
        homeGame = (Boolean)matchItem.objectForKey("Thuiswedstrijd");
        String opponentGuid = matchItem.stringForKey("Tegenstander");
        // The opponent record is looked up by GUID to get its logo, which goes to whichever side
        // the opponent plays on.
        SCItem opponent = AppConstants.seasonOpponentForGuid(opponentGuid);
        String opponentLogo = opponent.stringForKey("Logo");
        AQuery aq = new AQuery(getView());
        if (homeGame){
            // AQuery loads the logo into the away slot with memory and file caching both turned
            // off.
            aq.id(R.id.stats_logo_away).image(opponentLogo,false,false,0,-1);
            aq.id(R.id.stats_awayTeamName).text(AppConstants.seasonOpponentDisplayNameForGuid(matchItem.stringForKey("Tegenstander")));
            // The own club's name is a fixed literal; only the opponent's name is looked up.
            aq.id(R.id.stats_homeTeamName).text("Willem II");
        }else{
            aq.id(R.id.stats_logo_home).image(opponentLogo,false,false,0,-1);
            aq.id(R.id.stats_homeTeamName).text(AppConstants.seasonOpponentDisplayNameForGuid(matchItem.stringForKey("Tegenstander")));
            aq.id(R.id.stats_awayTeamName).text("Willem II");
        }

        //score
        String score = matchItem.stringForKey("Uitslag");
        TextView scoreTv = (TextView)getView().findViewById(R.id.stats_score);
        scoreTv.setText(score);

        //datum,teams,comp
        Date sp = matchItem.dateForKey("Speeldatum");
        // Day and month are zero-padded, and month gets +1 because Calendar months start at 0. The
        // hour is not padded: a kick-off at 9:05 on 3 March gives "03", "03" and "9:05u.".
        if (sp instanceof Date){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sp);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH)+1;
            int year = calendar.get(Calendar.YEAR);
            int startHour = calendar.get(Calendar.HOUR_OF_DAY);
            String startMinutes = String.valueOf(calendar.get(Calendar.MINUTE));

            String dayString = day < 10 ? String.format("0%d",day):String.valueOf(day);
            String monthString = month < 10 ? String.format("0%d",month):String.valueOf(month);
            String yearString = String.valueOf(year);
            // Pads a single-digit minute, so "5" becomes "05".
            startMinutes = startMinutes.length() == 1 ? "0"+startMinutes:startMinutes;
            String startTimeString = String.format("%s:%su.",startHour,startMinutes);


            TextView day_tv = (TextView)getView().findViewById(R.id.row_match_day);
            day_tv.setTypeface(AppConstants.frutigerBoldCn);
            day_tv.setGravity(Gravity.TOP);

            TextView month_tv = (TextView)getView().findViewById(R.id.row_match_month);
            month_tv.setTypeface(AppConstants.frutigerBoldCn);

            TextView year_tv = (TextView)getView().findViewById(R.id.row_match_year);
            year_tv.setTypeface(AppConstants.frutigerBoldCn);

            TextView time_tv = (TextView)getView().findViewById(R.id.row_match_startingtime);
            time_tv.setTypeface(AppConstants.frutigerBoldCn);

            day_tv.setText(dayString);
            month_tv.setText(monthString);
            year_tv.setText(yearString);
            time_tv.setText(startTimeString);
        }


        TextView teams_tv = (TextView)getView().findViewById(R.id.row_match_teams);
        teams_tv.setTypeface(AppConstants.frutigerBoldCn);

        String teamsString = "";
        // The home side is named first, matching the team labels above; the same text also becomes
        // the action bar title.
        if (homeGame){
            teamsString = String.format("Willem II - %s",AppConstants.seasonOpponentDisplayNameForGuid(matchItem.stringForKey("Tegenstander")));
        }else{
            teamsString = String.format("%s - Willem II",AppConstants.seasonOpponentDisplayNameForGuid(matchItem.stringForKey("Tegenstander")));
        }

        teams_tv.setText(teamsString);
        MainActivity.updateActionBarTitle(teamsString, getSherlockActivity().getSupportActionBar(),getActivity());

        TextView comp_tv = (TextView)getView().findViewById(R.id.row_match_league);
        comp_tv.setTypeface(AppConstants.frutigerBoldCn);
        comp_tv.setText(matchItem.stringForKey("Competitie"));


        String spectators = matchItem.stringForKey("Aantal toeschouwers");
        TextView specTv = (TextView)getView().findViewById(R.id.stats_spectators);
        specTv.setText(spectators);

        String referee = matchItem.stringForKey("Scheidsrechter");
        TextView refTv = (TextView)getView().findViewById(R.id.stats_referee);
        refTv.setText(referee);

        // Officials 2 to 4 are joined with line breaks into one text view, one per line.
        String official2 = matchItem.stringForKey("Official 2") + "\n";
        String official3 = matchItem.stringForKey("Official 3") + "\n";
        String official4 = matchItem.stringForKey("Official 4");

        String officials = String.format("%s%s%s",official2,official3,official4);
        TextView offTv = (TextView)getView().findViewById(R.id.stats_officials);
        offTv.setText(officials);


        // The button may be missing from the layout, hence the null check; a click forwards
        // matchItem to the host through mCallback.
        ImageButton matchReviewButton = (ImageButton)getView().findViewById(R.id.match_statistics_detail_reviewButton);
        if (matchReviewButton != null){
            matchReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.MatchStatisticsReviewButtonPressed(matchItem);
                }
            });
        }
    }


    /**
     * Builds one row per goal showing minute, running score and scorer. Rows are added only while
     * the table holds at most one child, so a repeated load does not duplicate them.
     */
    public void setupGoals(){
        TableLayout goalsTable = (TableLayout)getView().findViewById(R.id.stats_goals);
        goalsTable.setStretchAllColumns(true);

        if (goalsTable.getChildCount() <= 1) {

            // Despite the names, homeGoals counts goals for the club and awayGoals goals for the
            // opponent; the home/away order is applied when the score text is built.
            int homeGoals = 0;
            int awayGoals = 0;


            int blueColor = getResources().getColor(R.color.headerColor);
            int redColor = getResources().getColor(R.color.dateColor);

            // Row backgrounds alternate by index: even rows use the dark background, odd rows the
            // default one.
            for (int i = 0; i < goals.size(); i++) {

                TableRow row2add = new TableRow(getActivity());
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                row2add.setLayoutParams(rowParams);
                row2add.setBackgroundColor(i % 2 == 0 ? getResources().getColor(R.color.background_default_dark) : getResources().getColor(R.color.background_default));

                LinearLayout cellLL = new LinearLayout(getActivity());
                TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                cellLL.setLayoutParams(cellParams);
                cellLL.setOrientation(LinearLayout.HORIZONTAL);
                cellLL.setGravity(Gravity.CENTER);

                TextView minuteTextView = new TextView(getActivity());
                minuteTextView.setTypeface(AppConstants.frutigerLightCn);
                minuteTextView.setTextColor(blueColor);
                // Weights 1:1:4 split the row width between minute, score and scorer.
                TableRow.LayoutParams minuteParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                minuteTextView.setLayoutParams(minuteParams);
                minuteTextView.setPadding(paddingPixels, paddingTopBottom, paddingPixels, paddingTopBottom);

                TextView goalTextView = new TextView(getActivity());
                goalTextView.setTypeface(AppConstants.frutigerBoldCn);
                goalTextView.setTextColor(blueColor);
                TableRow.LayoutParams goalParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                goalTextView.setLayoutParams(goalParams);

                TextView playerTextView = new TextView(getActivity());
                playerTextView.setTypeface(AppConstants.frutigerLightCn);
                playerTextView.setTextColor(blueColor);
                TableRow.LayoutParams playerParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 4.0f);
                playerTextView.setLayoutParams(playerParams);

                SCItem goalItem = goals.get(i);

                String minuut = goalItem.stringForKey("Minuut");
                String player = goalItem.stringForKey("Speler");
                player = player == null ? "" : player;

                // Both flags compare the Type GUID with fixed constants; a null or blank Type
                // yields false for both.
                Boolean ownGoal = isGoalTypeOwnGoal(goalItem.stringForKey("Type"));
                Boolean penalty = isGoalTypePenalty(goalItem.stringForKey("Type"));

                // A club player's goal counts for the club unless it is an own goal, in which case
                // it counts for the opponent; the reverse holds for opponent players. Rows for
                // club players use the redColor text.
                if (player.startsWith("{")){
                    //wii
                    if (!ownGoal){
                        homeGoals++;
                    }else{
                        awayGoals++;
                    }
                    goalTextView.setTextColor(redColor);
                    playerTextView.setTextColor(redColor);
                }else{
                    //player tegenstander
                    if (!ownGoal){
                        awayGoals++;
                    }else{
                        homeGoals++;
                    }
                }

                // The GUID is resolved to a name only after the side test, since that test needs
                // the raw "{" prefix.
                if (player.startsWith("{")){
                    player = AppConstants.playerDisplayNameForGuid(player);
                }


                // A minute such as 23 becomes "'23"; a null or blank minute shows nothing.
                minuut = minuut==null||minuut.equals("") ? "" : String.format("'%s",minuut);
                String goal;
                // Example: in an away match where the club scores first, homeGoals is 1 and
                // awayGoals is 0, shown as "0-1" so the score always reads home-away.
                if (homeGame){
                    goal = String.format("%s-%s", homeGoals, awayGoals);
                }else{
                    goal = String.format("%s-%s", awayGoals, homeGoals);
                }
                goal = goal.equals("-")?"":goal;


                minuteTextView.setText(minuut);
                goalTextView.setText(goal);
                // Suffixes are appended in a fixed order, so a goal with both flags set reads
                // "Name (ED) (P)".
                player = !ownGoal?player:player+" (ED)";
                player = !penalty?player:player+" (P)";
                playerTextView.setText(player);

                cellLL.addView(minuteTextView);
                cellLL.addView(goalTextView);
                cellLL.addView(playerTextView);
                row2add.addView(cellLL);
                goalsTable.addView(row2add);
            }
        }
    }


    /**
     * Builds one row per substitution with minute, card icon, incoming player and outgoing player,
     * under the same at-most-one-child guard as setupGoals.
     */
    public void setupSwitches(){
        TableLayout switchesTable = (TableLayout)getView().findViewById(R.id.stats_switches);
        switchesTable.setStretchAllColumns(true);

        if (switchesTable.getChildCount() <= 1) {


            int blueColor = getResources().getColor(R.color.headerColor);
            int redColor = getResources().getColor(R.color.dateColor);

            for (int i = 0; i < switches.size(); i++) {

                TableRow row2add = new TableRow(getActivity());
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                row2add.setLayoutParams(rowParams);
                row2add.setBackgroundColor(i % 2 == 0 ? getResources().getColor(R.color.background_default_dark) : getResources().getColor(R.color.background_default));

                LinearLayout cellLL = new LinearLayout(getActivity());
                TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                cellLL.setLayoutParams(cellParams);
                cellLL.setOrientation(LinearLayout.HORIZONTAL);
                cellLL.setGravity(Gravity.CENTER);

                TextView minuteTextView = new TextView(getActivity());
                minuteTextView.setTypeface(AppConstants.frutigerLightCn);
                minuteTextView.setTextColor(blueColor);
                // Weights 3:1:4:4 split the row between minute, icon cell and the two names.
                TableRow.LayoutParams minuteParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3.0f);
                minuteTextView.setLayoutParams(minuteParams);
                minuteTextView.setPadding(paddingPixels, paddingTopBottom, paddingPixels, paddingTopBottom);


                LinearLayout iconLL = new LinearLayout(getActivity());
                TableRow.LayoutParams iconCellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                iconLL.setLayoutParams(iconCellParams);


                ImageView icon = new ImageView(getActivity());
                // Icon size comes from the dp conversion in onCreateView.
                TableRow.LayoutParams iconParams = new TableRow.LayoutParams(cardImageWidth, cardImageHeight);
                icon.setLayoutParams(iconParams);


                TextView playerInTextView = new TextView(getActivity());
                playerInTextView.setTypeface(AppConstants.frutigerLightCn);
                playerInTextView.setTextColor(blueColor);

                TableRow.LayoutParams playerInParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 4.0f);
                playerInTextView.setLayoutParams(playerInParams);

                TextView playerOutTextView = new TextView(getActivity());
                playerOutTextView.setTypeface(AppConstants.frutigerLightCn);
                playerOutTextView.setTextColor(blueColor);
                TableRow.LayoutParams playerOutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 4.0f);
                playerOutTextView.setLayoutParams(playerOutParams);

                SCItem switchItem = switches.get(i);

                String minuut = switchItem.stringForKey("Minuut");
                String playerIn = switchItem.stringForKey("Speler in");
                String playerOut = switchItem.stringForKey("Speler uit");

                playerIn = playerIn == null ? "" : playerIn;
                playerOut = playerOut == null ? "" : playerOut;


                CardType cardType;

                // The side is decided by the incoming player. For the club, both names are colored
                // red. The card lookup uses the raw value before name resolution, because card
                // entries store the same raw Speler value.
                if (playerIn.startsWith("{")){
                    playerOutTextView.setTextColor(redColor);
                    playerInTextView.setTextColor(redColor);
                    cardType = cardTypeForPlayer(playerIn,cards);
                }else{
                    cardType = cardTypeForPlayer(playerIn,cardsOpponent);
                }

                // Only the incoming player's card is shown; NONE leaves the icon empty.
                if (cardType == CardType.RED){
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.card_red));
                }else if (cardType == CardType.YELLOWYELLOWRED){
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.card_double_yellow));
                }else if(cardType == CardType.YELLOW){
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.card_yellow));
                }


                if (playerOut.startsWith("{")){
                    playerOut = AppConstants.playerDisplayNameForGuid(playerOut);
                }

                if (playerIn.startsWith("{")){
                    playerIn = AppConstants.playerDisplayNameForGuid(playerIn);
                }

                // Keeps the text from the first space onward, including that space: "A B C"
                // becomes " B C", while a single word is kept whole.
                String spPlIn = playerIn;
                if (spPlIn.indexOf(" ")!=-1){
                    spPlIn = spPlIn.substring(spPlIn.indexOf(" "), spPlIn.length());
                }
                String spPlOut = playerOut;
                if (spPlOut.indexOf(" ")!=-1){
                    spPlOut = spPlOut.substring(spPlOut.indexOf(" "), spPlOut.length());
                }
                // Same minute prefix as in setupGoals.
                minuut = minuut==null||minuut.equals("") ? "" : String.format("'%s",minuut);


                minuteTextView.setText(minuut);
                playerInTextView.setText(spPlIn);
                playerOutTextView.setText(spPlOut);


                cellLL.addView(minuteTextView);
                iconLL.addView(icon);
                cellLL.addView(iconLL);
                cellLL.addView(playerInTextView);
                cellLL.addView(playerOutTextView);
                row2add.addView(cellLL);
                switchesTable.addView(row2add);
            }
        }
    }

    /**
     * For home matches the home table takes the club's line-up, cards and trainer, and the
     * opponent's otherwise. The trainer is inserted at index 0 so the coach heads the table; this
     * changes the field list itself, which is created fresh for each result.
     */
    public void setupHomePositions(){
        TableLayout positionsTable = (TableLayout)getView().findViewById(R.id.stats_positions_home);
        positionsTable.setStretchAllColumns(true);

        if (positionsTable.getChildCount() <= 1) {


            ArrayList<SCItem> players2add;

            if (homeGame){
                players2add = players;
            }else{
                players2add = playersOpponent;
            }

            ArrayList<SCItem> cards2add;
            if (homeGame){
                cards2add = cards;
            }else{
                cards2add = cardsOpponent;
            }

            SCItem trainer2add;
            if (homeGame){
                trainer2add = trainer;
            }else{
                trainer2add = trainerOpponent;
            }
            if (trainer2add != null){
                players2add.add(0,trainer2add);
            }

            loadPositions(positionsTable, players2add, cards2add);

        }
    }

    /**
     * Mirror of setupHomePositions with the sides swapped, so each side's lists end up in exactly
     * one of the two tables.
     */
    public void setUpAwayPositions(){
        TableLayout positionsTable = (TableLayout)getView().findViewById(R.id.stats_positions_away);
        positionsTable.setStretchAllColumns(true);

        if (positionsTable.getChildCount() <= 1) {

            ArrayList<SCItem> players2add;

            if (!homeGame){
                players2add = players;
            }else{
                players2add = playersOpponent;
            }

            ArrayList<SCItem> cards2add;
            if (!homeGame){
                cards2add = cards;
            }else{
                cards2add = cardsOpponent;
            }

            SCItem trainer2add;
            if (!homeGame){
                trainer2add = trainer;
            }else{
                trainer2add = trainerOpponent;
            }
            if (trainer2add != null){
                players2add.add(0,trainer2add);
            }

            loadPositions(positionsTable, players2add, cards2add);

        }
    }


    /**
     * Adds one row per entry: shirt number, card icon, name and position, with width weights
     * 17:9:65:65. Unlike the other builders it has no child-count guard of its own and relies on
     * its callers for that.
     */
    public void loadPositions(TableLayout positionsTable, ArrayList<SCItem> players2load,ArrayList<SCItem> cards2load){
        int blueColor = getResources().getColor(R.color.headerColor);

        for (int i=0;i<players2load.size();i++){
            TableRow row2add = new TableRow(getActivity());
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            row2add.setLayoutParams(rowParams);
            row2add.setBackgroundColor(i%2==0?getResources().getColor(R.color.background_default_dark):getResources().getColor(R.color.background_default));


            LinearLayout cellLL = new LinearLayout(getActivity());
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            cellLL.setLayoutParams(cellParams);
            cellLL.setOrientation(LinearLayout.HORIZONTAL);
            cellLL.setGravity(Gravity.CENTER);


            TextView rugnummerTextView = new TextView(getActivity());
            rugnummerTextView.setTypeface(AppConstants.frutigerLightCn);
            rugnummerTextView.setTextColor(blueColor);
            TableRow.LayoutParams numberParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 17.0f);
            rugnummerTextView.setLayoutParams(numberParams);
            rugnummerTextView.setPadding(paddingPixels,paddingTopBottom,paddingPixels,paddingTopBottom);

            LinearLayout cardImageViewLL = new LinearLayout(getActivity());
            TableRow.LayoutParams cardCellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 9.0f);
            cardImageViewLL.setLayoutParams(cardCellParams);

            TextView playerTextView = new TextView(getActivity());
            playerTextView.setTypeface(AppConstants.frutigerBoldCn);
            playerTextView.setTextColor(blueColor);
            TableRow.LayoutParams playerParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 65.0f);
            playerTextView.setLayoutParams(playerParams);

            TextView positionTextView = new TextView(getActivity());
            positionTextView.setTypeface(AppConstants.frutigerLightCn);
            positionTextView.setTextColor(blueColor);
            TableRow.LayoutParams positionParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 65.0f);
            positionTextView.setLayoutParams(positionParams);


            ImageView cardImageView = new ImageView(getActivity());
            TableRow.LayoutParams cardImageParams = new TableRow.LayoutParams(cardImageWidth, cardImageHeight);
            cardImageView.setLayoutParams(cardImageParams);

            SCItem playerItem = players2load.get(i);

            // The coach is recognised by equality with the trainer fields. A coach row reads its
            // name from "Trainer", shows no shirt number and shows "Trainer" as its position.
            boolean coach = playerItem.equals(trainer)||playerItem.equals(trainerOpponent);

            String player = coach?playerItem.stringForKey("Trainer"):playerItem.stringForKey("Speler");
            String rugNummer = coach?"":playerItem.stringForKey("Rugnummer");
            String position = coach?"Trainer":AppConstants.positionForGuid(playerItem.stringForKey("Positie"));

            // The card lookup uses the raw Speler value, so it must run before the name is
            // resolved.
            CardType cardType = cardTypeForPlayer(player,cards2load);


            if (cardType == CardType.RED){
                cardImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.card_red));
            }else if (cardType == CardType.YELLOWYELLOWRED){
                cardImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.card_double_yellow));
            }else if(cardType == CardType.YELLOW){
                cardImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.card_yellow));
            }


            // For club players the shirt number comes from AppConstants by GUID and replaces the
            // item's own Rugnummer; opponents keep the value from the item.
            if (player.startsWith("{")){
                rugNummer = AppConstants.rugNummerForGuid(player);
            }
            if (player.startsWith("{")){
                player = AppConstants.playerDisplayNameForGuid(player);
            }


            rugnummerTextView.setText(rugNummer);
            positionTextView.setText(position);
            playerTextView.setText(player);

            cellLL.addView(rugnummerTextView);
            cardImageViewLL.addView(cardImageView);
            cellLL.addView(cardImageViewLL);
            cellLL.addView(playerTextView);
            cellLL.addView(positionTextView);
            row2add.addView(cellLL);
            positionsTable.addView(row2add);

        }
    }

    /**
     * True only when Type equals the fixed constant; null or blank gives false, the same as
     * isGoalTypeOwnGoal below.
     */
    private Boolean isGoalTypePenalty(String goaltypeGuid){
        return goaltypeGuid != null && !goaltypeGuid.equals("") ? goaltypeGuid.equals("{4EA33452-40C3-4CBC-A214-04B02390A465}") : false;
    }

    private Boolean isGoalTypeOwnGoal(String goaltypeGuid){
        return goaltypeGuid != null && !goaltypeGuid.equals("") ? goaltypeGuid.equals("{73E31FCF-B0F1-4E89-9B54-72AE63768E5A}") : false;
    }

    /**
     * Scans the cards in list order and skips null entries. The first entry whose Speler equals
     * player and whose Type is one of three known constants decides the result. Matching entries
     * with any other Type are passed over and the scan continues. An empty list or no match
     * returns NONE.
     */
    private CardType cardTypeForPlayer(String player,ArrayList<SCItem> cards){
        for (SCItem card : cards){
            if (card == null){
                continue;
            }
            String playerGuid = card.stringForKey("Speler");

            if (playerGuid.equals(player)){
                String cardtype = card.stringForKey("Type");
                if (cardtype.equals("{380E4055-1CB8-448D-A59C-DF5027D11ACD}")){
                    return CardType.RED;
                }else if (cardtype.equals("{FE6CC945-CA19-4632-AF31-F8416BD4C761}")){
                    return CardType.YELLOWYELLOWRED;
                }else if (cardtype.equals("{D10EBD97-F54D-4E35-924C-28EBD68E678B}")){
                    return CardType.YELLOW;
                }
            }
        }

        return CardType.NONE;

    }



    }
