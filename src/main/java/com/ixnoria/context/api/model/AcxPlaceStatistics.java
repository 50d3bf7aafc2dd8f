/*
 * An immutable value that pairs a place with a stay count and the most recent stay, and converts
 * to and from JSON and Android Parcels. The nested Builder collects the three values and build()
 * passes them through a private constructor that checks the place and last stay with
 * Preconditions.requireNonNull. The Parcel constructor assigns fields directly, without those
 * checks. toJson and fromJson nest the AcxPlace and AcxUserStay JSON under fixed keys.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: place, count,
 * last stay.
 */
package com.ixnoria.context.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnoria.context.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place with count of stays and latest stay.
 */
public final class AcxPlaceStatistics implements Parcelable {

	/** Log tag */
	static final String TAG = AcxPlaceStatistics.class.getSimpleName();

	/** {@link AcxPlace} object field key for JSON serialization. */
	public static final String JSON_KEY_PLACE = "place";

    /** Stay count field key for JSON serialization. */
    public static final String JSON_KEY_USERSTAYS_COUNT = "userstays_count";

	/** Latest stay field key for JSON serialization. */
	public static final String JSON_KEY_LAST_USERSTAY = "last_userstay";

    /** Place field */
    private final AcxPlace place;

    /** User stay count field */
    private final int userStayCount;

    /** Last user stay field */
    private final AcxUserStay lastUserStay;

    /** Public getter for place */
    public AcxPlace getPlace() {
        return place;
    }

    /** Public getter for user stay count */
    public int getUserStayCount() {
        return userStayCount;
    }

    /** Public getter for latest user stay */
    public AcxUserStay getLastUserStay() {
        return lastUserStay;
    }

    // ----------------- Constructors ----------------------------------------------------------------------- //

    /**
     * Constructor used by Builder.
     *
     * @param builder place statistics builder instance
     */
	private AcxPlaceStatistics(Builder builder) {
        // Only the two object fields are checked; userStayCount is a primitive, so a Builder whose
        // count setter was never called yields 0.
        Preconditions.requireNonNull(builder.place, "place");
        Preconditions.requireNonNull(builder.lastUserStay, "lastUserStay");
        this.place = builder.place;
        this.userStayCount = builder.userStayCount;
        this.lastUserStay = builder.lastUserStay;
    }

    // ----------------- JSON ------------------------------------------------------------------------------- //

    /**
     * Get JSON object from {@link com.ixnoria.context.api.model.AcxPlaceStatistics}
     *
     * @return JSON object
     * @throws JSONException
     */
	public JSONObject toJson() throws JSONException {

		JSONObject jObj = new JSONObject();

		// Each nested object is serialized through its own toJson, so the output holds whole JSON
		// objects under "place" and "last_userstay", not references.
		jObj.put(JSON_KEY_PLACE, this.place.toJson());
        jObj.put(JSON_KEY_USERSTAYS_COUNT, this.userStayCount);
		jObj.put(JSON_KEY_LAST_USERSTAY, this.lastUserStay.toJson());
		
		return jObj;
	}

	/**
     * Get {@link com.ixnoria.context.api.model.AcxPlaceStatistics} from JSON object.
     *
	 * @param jObj JSONObject
	 * @return AcxPlaceStatistics instance, or null if jObj is null
	 * @throws JSONException
	 */
	public static AcxPlaceStatistics fromJson (JSONObject jObj) throws JSONException {

		AcxPlaceStatistics statistics = null;

		// A null argument returns null instead of throwing, so callers must handle a null result.
		if ( jObj != null ) {

			// getJSONObject and getInt throw JSONException when a key is missing or has the wrong
			// type, so all three keys are required in the input.
			JSONObject jObjPlace = jObj.getJSONObject(JSON_KEY_PLACE);
            int userstayCount = jObj.getInt(JSON_KEY_USERSTAYS_COUNT);
			JSONObject jObjLastUserStay = jObj.getJSONObject(JSON_KEY_LAST_USERSTAY);
            // Going through the Builder applies the same requireNonNull checks to the parsed place
            // and last stay as any other construction path.
            statistics = new AcxPlaceStatistics.Builder().place(AcxPlace.fromJson(jObjPlace))
                    .userStayCount(userstayCount).lastUserStay(AcxUserStay.fromJson(jObjLastUserStay)).build();
        }

		return statistics;
	}

    // ----------------- Parcelable ------------------------------------------------------------------------- //

    public static final Parcelable.Creator<AcxPlaceStatistics> CREATOR = new Parcelable.Creator<AcxPlaceStatistics>() {
        @Override
        public AcxPlaceStatistics createFromParcel(Parcel source) {
            return new AcxPlaceStatistics(source);
        }
        @Override
        public AcxPlaceStatistics[] newArray(int size) {
            return new AcxPlaceStatistics[size];
        }
    };

    public AcxPlaceStatistics(Parcel in) {

        // Reads must match writeToParcel exactly in order and type. Passing each class's loader
        // lets readParcelable resolve that type's CREATOR.
        this.place = in.readParcelable(AcxPlace.class.getClassLoader());
        this.userStayCount = in.readInt();
        this.lastUserStay = in.readParcelable(AcxUserStay.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeParcelable writes the object's class name before its data, which is what lets
        // readParcelable in the Parcel constructor rebuild the right type.
        dest.writeParcelable(this.place, flags);
        dest.writeInt(this.userStayCount);
        dest.writeParcelable(this.lastUserStay, flags);

    }

    // ----------------- Other framework methods ------------------------------------------------------------------------- //

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(AcxPlaceStatistics.class.getSimpleName());
        sb.append("[");
        sb.append("place=");
        // Both nested objects are rendered with their own toString, so the output nests their full
        // descriptions inside the brackets.
        sb.append(this.place.toString());

        sb.append(",userStayCount=");
        sb.append(this.userStayCount);

        sb.append(",lastUserStay=");
        sb.append(this.lastUserStay.toString());

        sb.append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual 31-multiplier scheme over the same three fields that equals compares, so
        // equal instances give equal hash codes. Null fields contribute 0.
        result = prime * result + ((this.lastUserStay == null) ? 0 : this.lastUserStay.hashCode());
        result = prime * result + ((this.place == null) ? 0 : this.place.hashCode());
        result = prime * result + this.userStayCount;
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
        AcxPlaceStatistics other = (AcxPlaceStatistics) obj;
        // Null-safe comparison: two null fields count as equal, and a null field never equals a
        // non-null one.
        if (this.lastUserStay == null) {
            if (other.lastUserStay != null)
                return false;
        } else if (!this.lastUserStay.equals(other.lastUserStay))
            return false;
        if (this.place == null) {
            if (other.place != null)
                return false;
        } else if (!this.place.equals(other.place))
            return false;
        if (this.userStayCount != other.userStayCount)
            return false;
        return true;
    }

    // ----------------- Builder class ---------------------------------------------------------------------- //

    public static final class Builder {
        /**
         * The fields default to null and 0 until a setter runs. Each setter returns this for
         * chaining, and each build() creates a new instance from the current values.
         */
        private AcxPlace place;
        private int userStayCount;
        private AcxUserStay lastUserStay;

        public Builder() {
        }

        public Builder place(final AcxPlace place) {
            this.place = place;
            return this;
        }

        public Builder userStayCount(final int userStayCount) {
            this.userStayCount = userStayCount;
            return this;
        }

        public Builder lastUserStay(final AcxUserStay userStay) {
            this.lastUserStay = userStay;
            return this;
        }

        public AcxPlaceStatistics build() {
            return new AcxPlaceStatistics(this);
        }
    }

}
