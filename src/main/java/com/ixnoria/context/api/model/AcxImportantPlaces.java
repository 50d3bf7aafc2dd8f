/*
 * Groups three lists of place statistics, for homes, workplaces and most-stayed places. It moves
 * them between JSON, an Android Parcel and a Builder. Each Builder setter copies the caller's
 * list, and the constructor puts an empty list in place of any list never set, so the fields are
 * never null after build(). toJson and fromJson use the same three array keys, and the Parcel
 * constructor reads the lists in the order writeToParcel writes them. Each element is converted by
 * AcxPlaceStatistics's own JSON or Parcel methods.
 */
package com.ixnoria.context.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcxImportantPlaces implements Parcelable {

    /**
     * Setters copy into a new ArrayList, so later changes to the caller's list are not seen;
     * passing null makes the ArrayList copy constructor throw NullPointerException.
     */
    public static class Builder {
        private List<AcxPlaceStatistics> homes;
        private List<AcxPlaceStatistics> workplaces;
        private List<AcxPlaceStatistics> mostStayedPlaces;

        public Builder homeStatisticsList(List<AcxPlaceStatistics> placeStatisticsList) {
            this.homes = new ArrayList<AcxPlaceStatistics>(placeStatisticsList);
            return this;
        }

        public Builder workplaceStatisticsList(List<AcxPlaceStatistics> placeStatisticsList) {
            this.workplaces = new ArrayList<AcxPlaceStatistics>(placeStatisticsList);
            return this;
        }

        public Builder mostStayedPlaceStatisticsList(List<AcxPlaceStatistics> placeStatisticsList) {
            this.mostStayedPlaces = new ArrayList<AcxPlaceStatistics>(placeStatisticsList);
            return this;
        }

        public AcxImportantPlaces build() {
            return new AcxImportantPlaces(this);
        }
    }

    static final String TAG = AcxImportantPlaces.class.getSimpleName();

    public static final String JSON_KEY_HOMES = "homes";
    public static final String JSON_KEY_WORKPLACES = "workplaces";
    public static final String JSON_KEY_MOST_STAYED_PLACES    = "most_stayed_places";

    public static final Parcelable.Creator<AcxImportantPlaces> CREATOR = new Parcelable.Creator<AcxImportantPlaces>() {
        @Override
        public AcxImportantPlaces createFromParcel(Parcel source) {
            return new AcxImportantPlaces(source);
        }

        @Override
        public AcxImportantPlaces[] newArray(int size) {
            return new AcxImportantPlaces[size];
        }
    };

    private final List<AcxPlaceStatistics> homes;
    private final List<AcxPlaceStatistics> workplaces;
    private final List<AcxPlaceStatistics> mostStayedPlaces;

    /**
     * Substitutes an empty list for each setter that was not called, so a Builder with no setters
     * gives three empty lists. That instance equals one built from three explicitly empty lists.
     */
    private AcxImportantPlaces(Builder builder) {
        if (builder.homes == null) {
            this.homes = new ArrayList<AcxPlaceStatistics>();
        }
        else {
            this.homes = builder.homes;
        }

        if (builder.workplaces == null) {
            this.workplaces = new ArrayList<AcxPlaceStatistics>();
        }
        else {
            this.workplaces = builder.workplaces;
        }

        if (builder.mostStayedPlaces == null) {
            this.mostStayedPlaces = new ArrayList<AcxPlaceStatistics>();
        }
        else {
            this.mostStayedPlaces = builder.mostStayedPlaces;
        }
    }

    /**
     * Gets the statistics list of home places. See {@link AcxPlaceStatistics}.
     *
     * @return The statistics list of home places.
     */
    public List<AcxPlaceStatistics> getHomeStatisticsList() {
        // Returns the instance's own list, not a copy, so changes made through it also show up in
        // toJson, equals and hashCode.
        return homes;
    }

    /**
     * Gets the statistics list of workplace places. See {@link AcxPlaceStatistics}.
     *
     * @return The statistics list of workplace places.
     */
    public List<AcxPlaceStatistics> getWorkplaceStatisticsList() {
        return workplaces;
    }

    /**
     * Gets the statistics list of most stayed places. See {@link AcxPlaceStatistics}.
     *
     * @return The statistics list of most stayed places.
     */
    public List<AcxPlaceStatistics> getMostStayedPlaceStatisticsList() {
        return mostStayedPlaces;
    }

    /**
     * Always writes all three keys, using an empty array for an empty list, so fromJson on this
     * output finds every key it requires.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();

        jObj.put(JSON_KEY_HOMES, toJsonArray(homes));
        jObj.put(JSON_KEY_WORKPLACES, toJsonArray(workplaces));
        jObj.put(JSON_KEY_MOST_STAYED_PLACES, toJsonArray(mostStayedPlaces));

        return jObj;
    }

    /**
     * Elements are converted in list order, so a JSON array position matches the list index.
     */
    private JSONArray toJsonArray(List<AcxPlaceStatistics> statsList) throws JSONException {
        JSONArray jArr = new JSONArray();
        if (statsList != null) {
            for (AcxPlaceStatistics stats : statsList) {
                jArr.put(stats.toJson());
            }
        }
        return jArr;
    }

    /**
     * getJSONArray throws JSONException when a key is missing or is not an array, so all three
     * keys are required; a null object gives null instead of an exception.
     */
    public static AcxImportantPlaces fromJson(JSONObject jObj) throws JSONException {
        AcxImportantPlaces places = null;

        if (jObj == null) {
            places = null;
        }
        else {
            List<AcxPlaceStatistics> homeStats = parseStatisticsArray(jObj.getJSONArray(JSON_KEY_HOMES));
            List<AcxPlaceStatistics> workplaceStats = parseStatisticsArray(jObj.getJSONArray(JSON_KEY_WORKPLACES));
            List<AcxPlaceStatistics> mostStayedPlaceStats = parseStatisticsArray(jObj.getJSONArray(JSON_KEY_MOST_STAYED_PLACES));

            places = new AcxImportantPlaces.Builder().homeStatisticsList(homeStats)
                    .workplaceStatisticsList(workplaceStats).mostStayedPlaceStatisticsList(mostStayedPlaceStats)
                    .build();
        }

        return places;
    }

    /**
     * Each array element must be a JSON object, or getJSONObject throws; an empty array gives an
     * empty list.
     */
    private static List<AcxPlaceStatistics> parseStatisticsArray(JSONArray jArr) throws JSONException {
        List<AcxPlaceStatistics> statsList = new ArrayList<AcxPlaceStatistics>();
        if (jArr != null) {
            for (int i=0; i<jArr.length(); i++) {
                statsList.add(AcxPlaceStatistics.fromJson(jArr.getJSONObject(i)));
            }
        }
        return statsList;
    }

    /**
     * Reads homes, workplaces, then most-stayed places, matching writeToParcel; changing the order
     * on only one side would load lists into the wrong fields.
     */
    public AcxImportantPlaces(Parcel in) {
        this.homes = new ArrayList<AcxPlaceStatistics>();
        // readTypedList fills the given list, using AcxPlaceStatistics.CREATOR to build each
        // entry.
        in.readTypedList(this.homes, AcxPlaceStatistics.CREATOR);

        this.workplaces = new ArrayList<AcxPlaceStatistics>();
        in.readTypedList(this.workplaces, AcxPlaceStatistics.CREATOR);

        this.mostStayedPlaces = new ArrayList<AcxPlaceStatistics>();
        in.readTypedList(this.mostStayedPlaces, AcxPlaceStatistics.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.homes);
        dest.writeTypedList(this.workplaces);
        dest.writeTypedList(this.mostStayedPlaces);
    }

    @Override
    public String toString() {
        // Prints only the list sizes, for example
        // "AcxImportantPlaces[#homes=1,#workplaces=0,#mostStayed=2]", not the statistics
        // themselves.
        StringBuilder builder = new StringBuilder(AcxImportantPlaces.class.getSimpleName());
        builder.append("[");
        builder.append("#homes=").append(homes.size());
        builder.append(",");
        builder.append("#workplaces=").append(workplaces.size());
        builder.append(",");
        builder.append("#mostStayed=").append(mostStayedPlaces.size());
        builder.append("]");
        return builder.toString();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses each list's own hashCode, which depends on element order and each element's
        // hashCode, matching the element-wise list comparison in equals.
        result = prime * result + ((homes == null) ? 0 : homes.hashCode());
        result = prime * result + ((mostStayedPlaces == null) ? 0 : mostStayedPlaces.hashCode());
        result = prime * result + ((workplaces != null) ? workplaces.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Lists are equal only with the same elements in the same order, so the same places in a
        // different order make two instances unequal.
        AcxImportantPlaces other = (AcxImportantPlaces) obj;
        if (homes == null) {
            if (other.homes != null) {
                return false;
            }
        }
        else if (!homes.equals(other.homes)) {
            return false;
        }
        if (mostStayedPlaces == null) {
            if (other.mostStayedPlaces != null) {
                return false;
            }
        }
        else if (!mostStayedPlaces.equals(other.mostStayedPlaces)) {
            return false;
        }
        if (workplaces == null) {
            if (other.workplaces != null) {
                return false;
            }
        }
        else if (!workplaces.equals(other.workplaces)) {
            return false;
        }
        return true;
    }
}
