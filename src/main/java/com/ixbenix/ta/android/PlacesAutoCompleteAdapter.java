/*
 * Acts as an ArrayAdapter whose rows come from its own resultList, not the superclass's list. Its
 * Filter runs autocomplete on a background thread and hands the list to publishResults, which
 * swaps it in on the UI thread. autocomplete reads cached venue data through Utilities, then calls
 * the maps web service and appends its predictions, so a network failure still leaves the venue
 * matches.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.Utilities;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Suggestions for the destination search box: venues whose code or name matches the typed text
 * (marked with the place id RecentSearchesActivity.TYPE_VENUE), then the places that the maps web
 * service at the "MapsApiUrl" setting, which Utilities' place lookups ask too, predicts for it.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesAutoCompleteAdapter.Place> implements Filterable {

	/**
	 * Only ever replaced whole, so the list being shown is not changed while a filter builds the
	 * next one.
	 */
	private ArrayList<Place> resultList = new ArrayList<Place>();

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		// getCount and getItem read resultList, so the view shows only filter results.
		return resultList.size();
	}

	@Override
	public Place getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					ArrayList<Place> places = autocomplete(constraint.toString());
					filterResults.values = places;
					filterResults.count = places.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					// The list built by performFiltering becomes the shown list as it is.
					resultList = (ArrayList<Place>) results.values;
					notifyDataSetChanged();
				} else {
					// A query with no match offers nothing.
					resultList = new ArrayList<Place>();
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Venues first (by venue code, attribute 1000101, or by name), then the looked-up addresses.
	 */
	private ArrayList<Place> autocomplete(String input) {
		ArrayList<Place> places = new ArrayList<Place>();
		GetPoisInfoResponse getPoisInfoResponse = Utilities.getPoisInfoResponse("poi");
		if (getPoisInfoResponse != null) {
			for (PoiType poiType : getPoisInfoResponse.getPOITypes()) {
				if (poiType.getCode() == 10001) {
					for (Poi poi : poiType.getPois()) {
						String venueCode = poi.getExtraPOIAttrsHashMap().get("1000101");
						// The code match is whole and uses the trimmed text, while the name match
						// is a substring and keeps spaces. For example, input "ab " matches venue
						// code "AB" but not the name "Cabin".
						if ((venueCode != null && venueCode.equalsIgnoreCase(input.trim()))
								|| (poi.getName() != null && poi.getName().toLowerCase().contains(input.toLowerCase()))) {
							// Venue rows carry the venue type's code as poiGroup and the Poi
							// itself; prediction rows below carry 0 and null.
							places.add(new Place(poi.getName(), RecentSearchesActivity.TYPE_VENUE, poiType.getCode(), poi));
						}
					}
				}
			}
		}

		HttpURLConnection connection = null;
		try {
			// The setting must end with a separator, because the path is appended directly.
			// URLEncoder turns "new york" into "new+york".
			URL url = new URL(TAConfigurations.getConfigurations().getString("MapsApiUrl", "")
					+ "place/autocomplete/json?input=" + URLEncoder.encode(input, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			// Any failure here, from a bad URL to an error status or malformed JSON, is caught
			// below and only logged.
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			Predictions predictions = new Gson().fromJson(reader, Predictions.class);
			reader.close();
			if (predictions != null && predictions.predictions != null) {
				for (Prediction prediction : predictions.predictions) {
					places.add(new Place(prediction.description, prediction.place_id, 0, null));
				}
			}
		} catch (Exception e) {
			Logger.e("places", "autocomplete failed: " + e);
		} finally {
			if (connection != null) {
				// Disconnect runs on success and failure alike.
				connection.disconnect();
			}
		}
		return places;
	}

	/**
	 * One suggestion; its toString is the text the list and the search box show.
	 */
	public static class Place {
		private String address;
		private String placeId;
		private int poiGroup;
		private Poi poi;

		public Place(String address, String placeId, int poiGroup, Poi poi) {
			this.address = address;
			this.placeId = placeId;
			this.poiGroup = poiGroup;
			this.poi = poi;
		}

		public String getAddress() {
			return address;
		}

		public String getPlaceId() {
			return placeId;
		}

		public int getPoiGroup() {
			return poiGroup;
		}

		public Poi getPoi() {
			return poi;
		}

		@Override
		public String toString() {
			return address;
		}
	}

	/** The lookup's reply: {"predictions":[{"description":..., "place_id":...}]}. */
	private static class Predictions {
		/**
		 * Gson fills these fields by name, so place_id must keep the JSON key's spelling.
		 */
		ArrayList<Prediction> predictions;
	}

	private static class Prediction {
		String description;
		String place_id;
	}
}
