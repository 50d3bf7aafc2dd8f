/*
 * An immutable record of one stay: an id, start, last-update and end times in UTC milliseconds, an
 * ended flag, a location held as integers scaled by 1e6, a list of candidate places and an
 * optional selected place. Instances come from the nested Builder, from fromJson or from a Parcel.
 * toJson writes the times in whole seconds and writes end_time only for an ended stay. fromJson
 * multiplies the times back to milliseconds and sets the ended flag from the presence of end_time.
 * The Parcel path keeps every field exactly. writeToParcel and the Parcel constructor share one
 * field order that must stay in step.
 */
package com.ixnoria.context.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a stay of user at select place
 */
public final class AcxUserStay implements Parcelable {

	/** Log tag */
	static final String TAG = AcxUserStay.class.getSimpleName();

	/** ID field key for JSON serialization. */
	public static final String JSON_KEY_ID = "id";

    /** Start time field key for JSON serialization. */
    public static final String JSON_KEY_START_TIME = "start_time";

    /** Last update time field key for JSON serialization. */
    public static final String JSON_KEY_LAST_UPDATE_TIME = "last_update_time";

    /** End time field key for JSON serialization. */
    public static final String JSON_KEY_END_TIME = "end_time";

    /** Is ended field key for JSON serialization. */
    public static final String JSON_KEY_IS_ENDED = "is_ended";

    /** Target latitude field key for JSON serialization. */
    public static final String JSON_KEY_LAT_E6 = "centroid_lat_e6";

    /** Target longitude field key for JSON serialization. */
    public static final String JSON_KEY_LON_E6 = "centroid_lon_e6";

    /** Top candidate places array field key for JSON serialization. */
    public static final String JSON_KEY_TOP_CANDIDATE_PLACES = "top_candidate_places";

    /** Selected place field key for JSON serialization */
    public static final String JSON_KEY_SELECTED_PLACE = "selected_place";

    /** Full candidate place count field key for JSON serialization */
    public static final String JSON_KEY_FULL_CANDIDATE_PLACES_COUNT = "full_candidate_places_count";

    /** ID field */
    private final long id;

    /** Start time field */
    private final long startTimeInUtcMillis;

    /** Last update time field */
    private final long lastUpdateTimeInUtcMillis;

    /** End time field */
    private final long endTimeInUtcMillis;

    /** Is end or not */
    private final boolean isEnded;

    /** Latitude field */
    private final int latE6;

    /** Longitude field */
    private final int lonE6;

    /** Candidate place list */
    private final List<AcxPlace> candidatePlaceList;

    /** Selected place object */
    private final AcxPlace selectedPlace;

    /** Public getter for id */
    public long getId() {
        return id;
    }

    /** Public getter for start time */
    public long getStartTimeInUtcMillis() {
        return startTimeInUtcMillis;
    }

    /** Public getter for last update time*/
    public long getLastUpdateTimeInUtcMillis() {
        return lastUpdateTimeInUtcMillis;
    }

    /** Public getter for end time */
    public long getEndTimeInUtcMillis() {
        return endTimeInUtcMillis;
    }

    /** Public getter for is ended */
    public boolean isEnded() {
        return isEnded;
    }

    /** Public getter for latitude with 1e6 factor */
    public int getLatE6() {
        return latE6;
    }

    /** Public getter for latitude */
    public double getLatitude() {
        // The cast to double comes before the division so the fraction is kept; for example, latE6
        // 35689500 gives 35.6895 rather than an integer-divided 35.
        return (double) latE6 / 1E6;
    }

    /** Public getter for longitude with 1e6 factor */
    public int getLonE6() {
        return lonE6;
    }

    /** Public getter for longitude */
    public double getLongitude() {
        return (double) lonE6 / 1E6;
    }

    /** Public getter for top candidate place list */
    public List<AcxPlace> getCandidatePlaceList() {
        // Returns the internal list itself, with no copy, so a caller that changes it also changes
        // this stay's equals and hashCode results.
        return candidatePlaceList;
    }

    /** Returns the same list as {@link #getCandidatePlaceList()}. */
    public List<AcxPlace> getTopCandidatePlaceList() {
        return candidatePlaceList;
    }

    /** Public getter for selected place object */
    public AcxPlace getSelectedPlace() {
        return selectedPlace;
    }

    // ----------------- Constructors ----------------------------------------------------------------------- //

    /**
     * Constructor used by Builder.
     *
     * @param builder user stay builder instance
     */
	private AcxUserStay(Builder builder) {
		this.id = builder.id;
        this.startTimeInUtcMillis = builder.startTimeInUtcMillis;
        this.lastUpdateTimeInUtcMillis = builder.lastUpdateTimeInUtcMillis;
        this.endTimeInUtcMillis = builder.endTimeInUtcMillis;
        this.isEnded = builder.isEnded;
		this.latE6 = builder.latE6;
        this.lonE6 = builder.lonE6;
        // A Builder whose list setter was never called leaves the list null. This substitution
        // means the candidate list is never null after Builder construction.
        if ( builder.topCandidatePlaceList != null ) {
            this.candidatePlaceList = builder.topCandidatePlaceList;
        } else {
            this.candidatePlaceList = new ArrayList<AcxPlace>();
        }
        // selectedPlace may legitimately stay null; toJson, writeToParcel, describeFields and
        // equals each treat null as "no selection".
        if ( builder.selectedPlace != null ) {
            this.selectedPlace = builder.selectedPlace;
        } else {
            this.selectedPlace = null;
        }
	}

	// ----------------- JSON ------------------------------------------------------------------------- //

	/**
	 * Get JSON object from UserStay
     *
	 * @return JSON object
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {

		JSONObject jObj = new JSONObject();
        // put ID
		jObj.put(JSON_KEY_ID, this.id);
        // put start/end time as UTC time in seconds
		jObj.put(JSON_KEY_START_TIME, this.startTimeInUtcMillis/1000);
        jObj.put(JSON_KEY_LAST_UPDATE_TIME, this.lastUpdateTimeInUtcMillis/1000);
        // end_time is written only for an ended stay, and fromJson derives isEnded from whether
        // the key is present. The flag therefore survives a round trip, but an end time set on a
        // stay that has not ended is dropped.
        if ( this.isEnded ) {
            jObj.put(JSON_KEY_END_TIME, this.endTimeInUtcMillis/1000);
        }
		// put target location
		jObj.put(JSON_KEY_LAT_E6, this.latE6);
		jObj.put(JSON_KEY_LON_E6, this.lonE6);
        // put top candidate places
        JSONArray jArrTopCandidatePlaces = new JSONArray();
        if ( this.candidatePlaceList != null ) {
            for ( AcxPlace place : this.candidatePlaceList ) {
                jArrTopCandidatePlaces.put(place.toJson());
            }
        }
        // The array is always written, even when empty, because fromJson reads it with
        // getJSONArray and would throw if the key were missing.
        jObj.put(JSON_KEY_TOP_CANDIDATE_PLACES, jArrTopCandidatePlaces);
        // put selectedPlace
        if ( this.selectedPlace != null ) {
            jObj.put(JSON_KEY_SELECTED_PLACE, this.selectedPlace.toJson());
        }

		return jObj;
	}

	/**
     * Get {@link com.ixnoria.context.api.model.AcxUserStay} from JSON object.
     *
	 * @param jObj JSONObject
	 * @return UserStay instance
	 * @throws JSONException
	 */
	public static AcxUserStay fromJson (JSONObject jObj) throws JSONException {

		AcxUserStay stay = null;

		if ( jObj != null ) {

			// The id, start and last-update times, both coordinates and the candidate array are
			// all read with get methods, which throw JSONException when the key is missing or of
			// the wrong type, so all of them are required.
			long id = jObj.getLong(JSON_KEY_ID);
			long startTime = jObj.getLong(JSON_KEY_START_TIME) * 1000;
            long lastUpdateTime = jObj.getLong(JSON_KEY_LAST_UPDATE_TIME) * 1000;
            // if end time does not exist, set the value as 0, but the corresponded isEnded flag will be set as false
            long endTime = jObj.optLong(JSON_KEY_END_TIME) * 1000;
            boolean isEnded = jObj.has(JSON_KEY_END_TIME);
			int latE6 = jObj.getInt(JSON_KEY_LAT_E6);
			int lonE6 = jObj.getInt(JSON_KEY_LON_E6);
            List<AcxPlace> placeList = AcxPlace.fromJsonArrayToPlaceList(jObj.getJSONArray(JSON_KEY_TOP_CANDIDATE_PLACES));
            // optJSONObject returns null when selected_place is absent or is not an object, so a
            // missing selection is passed on as null rather than raising an error.
            AcxPlace selectedPlace = AcxPlace.fromJson(jObj.optJSONObject(JSON_KEY_SELECTED_PLACE));
			stay = new AcxUserStay.Builder().id(id).startTime(startTime).lastUpdateTime(lastUpdateTime)
                    .endTime(endTime).isEnded(isEnded).latE6(latE6)
                    .lonE6(lonE6).topCandidatePlaceList(placeList).selectedPlace(selectedPlace).build();
		}

		return stay;
	}

    // ----------------- Parcelable ------------------------------------------------------------------------- //

    public static final Parcelable.Creator<AcxUserStay> CREATOR = new Parcelable.Creator<AcxUserStay>() {
        @Override
        public AcxUserStay createFromParcel(Parcel source) {
            return new AcxUserStay(source);
        }
        @Override
        public AcxUserStay[] newArray(int size) {
            return new AcxUserStay[size];
        }
    };

    public AcxUserStay(Parcel in) {

        // This read sequence must mirror writeToParcel: id, start, last update, end, ended byte,
        // lat, lon, typed place list, then a presence byte and, only when that byte is 1, the
        // selected place.
        this.id = in.readLong();
        this.startTimeInUtcMillis = in.readLong();
        this.lastUpdateTimeInUtcMillis = in.readLong();
        this.endTimeInUtcMillis = in.readLong();
        // The boolean travels as a single byte, 1 for true and 0 for false.
        this.isEnded = in.readByte() == 1;
        this.latE6 = in.readInt();
        this.lonE6 = in.readInt();
        this.candidatePlaceList = new ArrayList<AcxPlace>();
        // readTypedList fills the fresh list through AcxPlace.CREATOR, matching the writeTypedList
        // call on the writing side.
        in.readTypedList(this.candidatePlaceList, AcxPlace.CREATOR);
        // The presence byte tells the reader whether a selected place follows, because that field
        // may be null.
        boolean contains = in.readByte() == 1;
        if ( contains ) {
            this.selectedPlace = in.readParcelable(AcxPlace.class.getClassLoader());
        } else {
            this.selectedPlace = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.id);
        dest.writeLong(this.startTimeInUtcMillis);
        dest.writeLong(this.lastUpdateTimeInUtcMillis);
        dest.writeLong(this.endTimeInUtcMillis);
        // The flag is encoded as a byte here, and the Parcel constructor decodes it by comparing
        // with 1.
        dest.writeByte((byte) (this.isEnded ? 1 : 0));
        dest.writeInt(this.latE6);
        dest.writeInt(this.lonE6);
        dest.writeTypedList(this.candidatePlaceList);
        // The presence byte goes first, so the reader knows whether to call readParcelable.
        // Skipping it would shift every later read.
        if ( this.selectedPlace != null ) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.selectedPlace, flags);
        } else {
            dest.writeByte((byte) 0);
        }

    }

    // ----------------- Other framework methods ------------------------------------------------------------------------- //
    @Override
    public String toString() {
        return new StringBuilder(AcxUserStay.class.getSimpleName()).append(" [")
                .append(describeFields())
                .append("]")
                .toString();
    }

    /**
     * Package-private helper behind toString. It prints the raw millisecond times and the scaled
     * coordinate integers without converting them.
     */
    String describeFields() {
        final StringBuilder sb = new StringBuilder();
        sb.append("id=");
        sb.append(this.id);

        sb.append(",startTime=");
        sb.append(this.startTimeInUtcMillis);

        sb.append(",lastUpdateTime=");
        sb.append(this.lastUpdateTimeInUtcMillis);

        sb.append(",endTime=");
        sb.append(this.endTimeInUtcMillis);

        sb.append(",isEnded=");
        sb.append(this.isEnded);

        sb.append(",lat=");
        sb.append(this.latE6);

        sb.append(",lon=");
        sb.append(this.lonE6);

        sb.append(",topCandidatePlaceList=");
        sb.append(describePlaces(this.candidatePlaceList));

        sb.append(",selectedPlace=");
        if ( this.selectedPlace != null ) {
            sb.append(this.selectedPlace.toString());
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    /**
     * Lists only place names, each followed by a comma. Places "A" and "B" give "[A,B,]", an empty
     * list gives "[]" and a null list gives the text "null".
     */
    String describePlaces(List<AcxPlace> placeList) {
        if ( placeList != null ) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for ( AcxPlace place : placeList ) {
                sb.append(place.getName());
                sb.append(",");
            }
            sb.append("]");
            return sb.toString();
        } else {
            return "null";
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by XOR-ing its high and low 32 bits. The boolean maps to
        // 1231 or 1237. Every field that equals compares is included.
        result = prime * result + (int) (this.endTimeInUtcMillis ^ (this.endTimeInUtcMillis >>> 32));
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        result = prime * result + (this.isEnded ? 1231 : 1237);
        result = prime * result + (int) (this.lastUpdateTimeInUtcMillis ^ (this.lastUpdateTimeInUtcMillis >>> 32));
        result = prime * result + this.latE6;
        result = prime * result + this.lonE6;
        result = prime * result + ((this.selectedPlace == null) ? 0 : this.selectedPlace.hashCode());
        result = prime * result + (int) (this.startTimeInUtcMillis ^ (this.startTimeInUtcMillis >>> 32));
        result = prime * result + ((this.candidatePlaceList == null) ? 0 : this.candidatePlaceList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AcxUserStay other = (AcxUserStay) obj;
        // Compares all nine fields. The candidate lists are compared with List.equals, which is
        // element by element and order-sensitive, delegating to AcxPlace.equals.
        if (this.endTimeInUtcMillis != other.endTimeInUtcMillis)
            return false;
        if (this.id != other.id)
            return false;
        if (this.isEnded != other.isEnded)
            return false;
        if (this.lastUpdateTimeInUtcMillis != other.lastUpdateTimeInUtcMillis)
            return false;
        if (this.latE6 != other.latE6)
            return false;
        if (this.lonE6 != other.lonE6)
            return false;
        if (this.selectedPlace == null) {
            if (other.selectedPlace != null)
                return false;
        } else if (!this.selectedPlace.equals(other.selectedPlace))
            return false;
        if (this.startTimeInUtcMillis != other.startTimeInUtcMillis)
            return false;
        if (this.candidatePlaceList == null) {
            if (other.candidatePlaceList != null)
                return false;
        } else if (!this.candidatePlaceList.equals(other.candidatePlaceList))
            return false;
        return true;
    }


    // ----------------- Builder class ---------------------------------------------------------------------- //

    public static final class Builder {
        /**
         * Fields default to 0, false or null until set. A null topCandidatePlaceList is replaced
         * with an empty list by the private constructor.
         */
        private long id;
        private long startTimeInUtcMillis;
        private long lastUpdateTimeInUtcMillis;
        private long endTimeInUtcMillis;
        private boolean isEnded;
        private int latE6;
        private int lonE6;
        private List<AcxPlace> topCandidatePlaceList;
        private AcxPlace selectedPlace;


        public Builder() {
        }

        public Builder id(final long id) {
            this.id = id;
            return this;
        }
        public Builder startTime(final long timeInUtcMillis) {
            this.startTimeInUtcMillis = timeInUtcMillis;
            return this;
        }
        public Builder lastUpdateTime(final long timeInUtcMillis) {
            this.lastUpdateTimeInUtcMillis = timeInUtcMillis;
            return this;
        }
        /**
         * The end time is stored independently of isEnded; the Builder does not tie the two
         * together, so callers must set both consistently.
         */
        public Builder endTime(final long timeInUtcMillis) {
            this.endTimeInUtcMillis = timeInUtcMillis;
            return this;
        }
        public Builder isEnded(final boolean isEnded) {
            this.isEnded = isEnded;
            return this;
        }
        public Builder latE6(final int latE6) {
            this.latE6 = latE6;
            return this;
        }

        public Builder lonE6(final int lonE6) {
            this.lonE6 = lonE6;
            return this;
        }

        public Builder topCandidatePlaceList(final List<AcxPlace> placeList) {
            // Copies the caller's list so later changes to it do not reach the built stay. A null
            // argument throws NullPointerException from the ArrayList copy constructor, so pass an
            // empty list when there are no candidates.
            this.topCandidatePlaceList = new ArrayList<AcxPlace>(placeList);
            return this;
        }

        public Builder selectedPlace(final AcxPlace place) {
            this.selectedPlace = place;
            return this;
        }

        public AcxUserStay build() {
            return new AcxUserStay(this);
        }
    }
}
