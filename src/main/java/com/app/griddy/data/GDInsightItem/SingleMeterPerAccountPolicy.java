package com.app.griddy.data.GDInsightItem;

import android.util.Log;

import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Determines which meter is used as the main meter of an account
 * when more than 1 meter is linked to that account.
 */
public class SingleMeterPerAccountPolicy {
    public static String TAG = "SingleMeterPerAcntPlcy";


    /**
     * Picks one meter from the account. With exactly one connected meter, that meter is returned.
     * With several connected, the one with the latest parsable start date wins. With none
     * connected, the earliest parsable start date wins, falling back to the first list entry.
     * Returns null for a null or empty list.
     */
    public static Meter getCorrectMeterForAccount(MeterModel accountMeters){
        Meter meter = null;
        try{
            if (null == accountMeters || null == accountMeters.getMeters() || accountMeters.getMeters().size() <= 0) {

                //if for some reason there're 0 meters on this account, then don't perform calc
                Log.e(TAG, "Error no meters for this account");

            } else  {

                int connectedCount = 0;

                //first check how many of the meters are connected. If only 1 meter it's connected, then pick that regardless of their start dates
                for (int i = 0; i < accountMeters.getMeters().size(); i++) {
                    // Null entries and null statuses are skipped here. The match is
                    // case-insensitive, so "Connected" also counts.
                    if (null != accountMeters.getMeters().get(i) && null !=(accountMeters.getMeters().get(i).getStatus()) &&
                            null !=(accountMeters.getMeters().get(i).getStatus().getStatus()) &&
                            accountMeters.getMeters().get(i).getStatus().getStatus().equalsIgnoreCase("connected")) {
                        // After the loop this holds the last connected meter. That is the correct
                        // answer only when connectedCount is 1.
                        meter = accountMeters.getMeters().get(i);
                        connectedCount++;
                    }
                }

                if (connectedCount == 1) {//only pick the meter if exactly only 1 is connected
                    return meter;
                }
                else if(connectedCount >1 ){ //if more than 1 meter is connected, select the record with latest startDate
                    // Only connected meters whose start date parses are added. A meter with a bad
                    // date is dropped, unless no connected date parses; then the last connected meter is used.
                    Meter lastConnectedMeter = meter;
                    List<Meter> sortedAccountMeterList = new ArrayList<>();

                    for(int i = 0; i < accountMeters.getMeters().size(); i++){
                        meter =  accountMeters.getMeters().get(i);
                        if(null != meter && null != meter.getStatus() && null != meter.getStatus().getStatus() &&
                                meter.getStatus().getStatus().equalsIgnoreCase("connected") &&
                                Validation.isValid(meter.getStartDate())){
                            try {

                                Date startDate = AUtils.utcIsoFormatterNotIncludingMillisecs.parse(meter.getStartDate());
                                Calendar startDateCalendar = Calendar.getInstance();
                                startDateCalendar.setTime(startDate);
                                // Must be set before sorting, since dateComparator reads
                                // startDateCalendar and would fail on null.
                                meter.setStartDateCalendar(startDateCalendar);
                                sortedAccountMeterList.add(meter); //add a connected meter to the list


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Ascending order puts the latest start date last. With an earlier and a later
                    // start, the later one is returned. Among equal dates the stable sort keeps
                    // list order, so the later list entry wins.
                    if (sortedAccountMeterList.isEmpty()) {
                        return lastConnectedMeter;
                    }
                    Collections.sort(sortedAccountMeterList, dateComparator);
                    Meter returnMeter = sortedAccountMeterList.get(sortedAccountMeterList.size()-1);
                    return returnMeter;
                }
                else { //no connected accounts -- return a meter with earliest startDate
                    List<Meter> sortedAccountMeterList = new ArrayList<>();

                    for(int i = 0; i < accountMeters.getMeters().size(); i++){
                        meter =  accountMeters.getMeters().get(i);
                        if(null != meter && Validation.isValid(meter.getStartDate())){
                            try {

                                Date startDate = AUtils.utcIsoFormatterNotIncludingMillisecs.parse(meter.getStartDate());
                                Calendar startDateCalendar = Calendar.getInstance();
                                startDateCalendar.setTime(startDate);
                                meter.setStartDateCalendar(startDateCalendar);
                                sortedAccountMeterList.add(meter); //add a meter to the list


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if(sortedAccountMeterList.size() > 0) {
                        Collections.sort(sortedAccountMeterList, dateComparator);
                        // min with the same comparator gives the earliest start date. Among equal
                        // dates it keeps the first one found.
                        Meter returnMeter = Collections.min(sortedAccountMeterList, dateComparator);
                        return returnMeter;
                    }
                    else { //no meter has a parsable startDate -- just return the first Meter
                        // This entry is returned even if its own start date is missing or invalid.
                        return accountMeters.getMeters().get(0);

                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
            Log.e(TAG, "exception msg: "+e.getMessage());
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "exception msg: "+e.getMessage());
        }
        // Reached only for null or empty input, giving null, or after an exception. In that case
        // it holds whatever the loops last assigned, which may be null or any meter.
        return meter;
    }

    /**
     * used as a parameter for sorting a list in ascending order (earlier dates first)
     */
    private static Comparator dateComparator = new Comparator<Meter>() {
        @Override
        public int compare(Meter m1, Meter m2) {
            Calendar m1StartDateCalendar = m1.getStartDateCalendar();
            Calendar m2StartDateCalendar = m2.getStartDateCalendar();

            if(m1StartDateCalendar.before(m2StartDateCalendar))
                return -1;
            else if(m1StartDateCalendar.after(m2StartDateCalendar))
                return 1;

            return 0;

        }
    };
}
