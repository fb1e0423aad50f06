/*
 * Shows address suggestions from the Places autocomplete web service in a list, with the typed
 * text in bold and highlight shadows around selected rows. getLocations checks connectivity, shows
 * the loader and runs the blocking autocomplete call on an AsyncTask. onPostExecute then replaces
 * resultList and searchText together and redraws, so getView renders a response alongside the
 * query that produced it. pdCounter tracks lookups still in flight, so the loader hides only after
 * the last one posts. Selection lives on the PlacesModel items: setSelected marks one and redraws,
 * and unSelectAll clears the flags without redrawing.
 */
package com.app.griddy.ui.accounts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.model.pojos.PlacesModel;
import com.app.griddy.utils.NetworkUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pushwoosh.internal.platform.AndroidPlatformModule;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAutocompleteAdapter extends ArrayAdapter  {

    /**
     * Counts lookups started by getLocations whose results have not yet been posted. It is changed
     * only in getLocations and onPostExecute, and both run on the UI thread when an AsyncTask is
     * used.
     */
    private int pdCounter = 0;

    /**
     * Callbacks from the caller: showLoader runs once per started lookup, and hideLoader runs only
     * when no lookup is still pending.
     */
    public interface Loader {
        void showLoader();
        void hideLoader();
    }

    private static final String LOG_TAG = "Google Places";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    private static final String API_KEY = "YOUR_PLACES_API_KEY";
    /**
     * Appended to the query as written, including its leading ampersand, so it restricts
     * predictions to US addresses.
     */
    private static final String COUNTRY = "&components=country:US";

    /**
     * getCount and getItem read this list rather than ArrayAdapter's own storage. New results
     * replace it outright instead of being merged into it.
     */
    private ArrayList<PlacesModel> resultList;

    Context context;

    Loader loader;

    /**
     * Holds the query whose results resultList currently holds. It is assigned only when a
     * lookup's results are posted, and getView bolds it.
     */
    private String searchText;

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId, Loader loader) {
        super(context, textViewResourceId);
        this.context = context;
        resultList = new ArrayList<PlacesModel>();
        this.loader = loader;


    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlacesModel getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlacesModel currentObject = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.imgCardNumberCheck);
        View shadowTop = convertView.findViewById(R.id.viewShadowTop);
        View divider = convertView.findViewById(R.id.viewDivider);
        View shadowBottom = convertView.findViewById(R.id.viewShadowBottom);
        // A selected row shows the check icon and drops its divider. Every branch sets every
        // view's visibility, so a recycled row never keeps the previous row's state.
        if (currentObject.isSelected()) {
            img.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            // Only the last row shows the bottom shadow, and only when that row is selected.
            shadowBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        } else {
            img.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            shadowBottom.setVisibility(View.GONE);
        }

        // A row shows a top shadow only when the row above it is selected, so the first row never
        // has one.
        if (position != 0) {
            if (getItem(position - 1).isSelected()) {
                shadowTop.setVisibility(View.VISIBLE);
            } else {
                shadowTop.setVisibility(View.GONE);
            }
        } else {
            shadowTop.setVisibility(View.GONE);
        }

        if (getCount() == 1) {

        }


        TextView txtTop = (TextView) convertView.findViewById(R.id.txtTop);
        TextView txtCenter = (TextView) convertView.findViewById(R.id.txtBottom);

        // The top line is the first comma-separated part, and the bottom line joins the second and
        // third. For example, "12 Main St, Dallas, TX, USA" shows "12 Main St" over "Dallas, TX".
        // With fewer than three parts the bottom line is empty.
        final String[] arr = currentObject.getDescription().split(",");

        // bold the first match of the search text
        SpannableString spanString = new SpannableString(arr[0]);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        // Both sides are lowercased, so the match ignores case, and the bold span covers
        // searchText.length() characters from the first hit. For example, the search "main"
        // against "12 Main St" finds index 3 and bolds characters 3 to 7.
        String st = arr[0].toLowerCase();
        int colorStart = 0;
        do {
            colorStart = st.indexOf(searchText.toLowerCase(), colorStart);
            if (colorStart != -1) {
                spanString.setSpan(boldSpan, colorStart, colorStart + searchText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            }
        } while (colorStart != -1);

        txtTop.setText(spanString, TextView.BufferType.SPANNABLE);
        txtCenter.setText(arr.length > 2 ? arr[1] + ", " + arr[2] : "");

        return convertView;
    }

    /**
     * When the connectivity status is 0, only a toast is shown: no lookup starts and the loader
     * and counter are left alone. Otherwise each call starts an independent lookup, and the
     * results are applied in the order they finish.
     */
    public void getLocations(String text) {

        int apiStatus = NetworkUtil.getConnectivityStatus(this.context);

        if (apiStatus != 0) {
            pdCounter++;
            loader.showLoader();
            new AsyncTask<String, Void, String>() {
                // Carries the parsed list from the background thread to onPostExecute.
                private ArrayList<PlacesModel> result;

                @Override
                protected String doInBackground(String... strings) {
                    ArrayList<PlacesModel> places = autocomplete(strings[0]);
                    // A null from autocomplete, meaning the request or URL failed, becomes an
                    // empty list, so the rows are cleared instead of left stale.
                    result = places != null ? new ArrayList<>(places) : new ArrayList<PlacesModel>();
                    // Returns the query so it can be recorded next to its own results.
                    return strings[0];
                }

                @Override
                protected void onPostExecute(String s) {
                    searchText = s;
                    resultList = result;

                    if (resultList == null) {
                        resultList = new ArrayList<PlacesModel>();
                    }

                    notifyDataSetChanged();
                    super.onPostExecute(s);
                    // With two quick lookups the counter goes to 2. The first to finish brings it
                    // to 1 and the loader stays; the second brings it to 0 and hides it.
                    pdCounter--;
                    if (pdCounter == 0)
                        loader.hideLoader();
                }
            }.execute(text);
        } else {
            App.toast("No Internet Connection");
        }
    }

    public void setSelected(int position) {
        resultList.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Clears the flags without calling notifyDataSetChanged. A following setSelected or another
     * redraw is needed before the change shows.
     */
    public void unSelectAll() {
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).setSelected(false);
        }
    }

    /**
     * Replaces the list instead of clearing it, so a list already handed to a posted result is not
     * emptied.
     */
    public void emptyList() {
        resultList = new ArrayList<PlacesModel>();
        notifyDataSetChanged();
    }

    /**
     * Blocks on network I/O, so it must run off the UI thread. It returns null on a URL or I/O
     * failure. On a JSON error it returns null if the error happened before the list was built, or
     * otherwise the predictions parsed up to that point.
     */
    public static ArrayList<PlacesModel> autocomplete(String input) {
        ArrayList<PlacesModel> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The input is URL-encoded as UTF-8, and types=address limits results to street
            // addresses.
            String urlString = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + API_KEY + "&input=" + URLEncoder.encode(input, "utf8") + "&types=address" + COUNTRY;
            URL url = new URL(urlString);
            // The connection is wrapped by Firebase Performance so that its timing is recorded.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            // On a connection failure the user sees a connection error message and the method
            // returns null.
            App.toast(AndroidPlatformModule.getApplicationContext().getResources().getString(R.string.error_connecting_to_internet));
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Runs after both success and failure, so the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A response with no predictions array throws here, so the error is logged and null is
            // returned.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<PlacesModel>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                PlacesModel placesModel = new PlacesModel();
                System.out.println(predsJsonArray.getJSONObject(i).getString("description"));
                System.out.println("============================================================");
                // Each prediction must have description, place_id and reference. A missing key
                // ends the loop and leaves the earlier entries in resultList.
                placesModel.setDescription(predsJsonArray.getJSONObject(i).getString("description"));
                placesModel.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                placesModel.setReference(predsJsonArray.getJSONObject(i).getString("reference"));
                resultList.add(placesModel);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return resultList;
    }

}
