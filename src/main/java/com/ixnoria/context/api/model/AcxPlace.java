/*
 * Represents one place: an id, a name, a street address, coordinates stored as integers scaled by
 * one million, a list of category strings and a pair of source identifiers. It converts them to
 * and from JSON and an Android Parcel. Instances come from the Builder, from fromJson or from a
 * Parcel. The Builder-based constructor replaces a null name or address with an empty string, and
 * a null category list or source with empty values. Nested AcxSourceProperties carries the source
 * id and place id and has its own JSON form under the "source" key. The JSON and Parcel readers
 * each expect exactly the fields their writers emit, in the same order for the Parcel.
 */
package com.ixnoria.context.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcxPlace implements Parcelable {

    /**
     * Unset numeric fields stay 0, and unset object fields stay null until the AcxPlace
     * constructor fills in defaults.
     */
    public static final class Builder {
        private long id;
        private String name;
        private String address;
        private int latE6;
        private int lonE6;
        private List<String> categoryList;
        private AcxSourceProperties sourceProperties;

        public Builder() {
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        /**
         * Takes the latitude in millionths of a degree; for example 37.422 degrees is passed as
         * 37422000.
         */
        public Builder latE6(int latE6) {
            this.latE6 = latE6;
            return this;
        }

        public Builder lonE6(int lonE6) {
            this.lonE6 = lonE6;
            return this;
        }

        /**
         * Copies the list into a new ArrayList, so later changes by the caller are not seen; a
         * null list makes the copy constructor throw NullPointerException.
         */
        public Builder categoryList(List<String> categoryList) {
            this.categoryList = new ArrayList<String>(categoryList);
            return this;
        }

        public Builder sourceProperties(AcxPlace.AcxSourceProperties sourceProperties) {
            this.sourceProperties = sourceProperties;
            return this;
        }

        public AcxPlace build() {
            return new AcxPlace(this);
        }

    }

    /**
     * Its two fields are set only by its constructors; there are no setters.
     */
    public static final class AcxSourceProperties {

        private String sourceId;
        private String placeId;

        public String getSourceId() {
            return sourceId;
        }

        public String getPlaceId() {
            return placeId;
        }

        /**
         * Constructs source properties of a place.
         * 
         * @param sourceId ID for the source.
         * @param placeId Place ID at the source.
         */
        public AcxSourceProperties(String sourceId, String placeId) {
            this.sourceId = sourceId;
            this.placeId = placeId;
        }

        /**
         * The no-argument form gives two empty strings, the value AcxPlace uses when no source was
         * supplied.
         */
        public AcxSourceProperties() {
            this.sourceId = "";
            this.placeId = "";
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jObj = new JSONObject();
            // Uses the enclosing class's private key names; fromJson below reads them back with
            // getString, so both keys must be present when parsing.
            jObj.put(JSON_KEY_SOURCE_ID, sourceId);
            jObj.put(JSON_KEY_PLACE_ID, placeId);
            return jObj;
        }

        /**
         * Returns null for a null object; otherwise getString throws JSONException if either key
         * is missing.
         */
        public static AcxSourceProperties fromJson(JSONObject jObj) throws JSONException {
            AcxSourceProperties properties = null;

            if (jObj == null) {
                properties = null;
            }
            else {
                String sourceId = jObj.getString(JSON_KEY_SOURCE_ID);
                String placeId = jObj.getString(JSON_KEY_PLACE_ID);
                properties = new AcxSourceProperties(sourceId, placeId);
            }
            return properties;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append("sourceId=").append(sourceId);
            builder.append(",");
            builder.append("placeId=").append(placeId);
            builder.append("]");
            return builder.toString();
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal source properties hash
            // alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((placeId == null) ? 0 : placeId.hashCode());
            result = prime * result + ((sourceId != null) ? sourceId.hashCode() : 0);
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
            AcxSourceProperties other = (AcxSourceProperties) obj;
            if (placeId == null) {
                if (other.placeId != null) {
                    return false;
                }
            }
            else if (!placeId.equals(other.placeId)) {
                return false;
            }
            if (sourceId == null) {
                if (other.sourceId != null) {
                    return false;
                }
            }
            else if (!sourceId.equals(other.sourceId)) {
                return false;
            }
            return true;
        }
    }

    static final String TAG = AcxPlace.class.getSimpleName();

    /**
     * Key names shared by toJson and fromJson; fromJson requires every one of these except
     * "source".
     */
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_ADDRESS = "address";
    public static final String JSON_KEY_LAT_E6 = "lat_e6";
    public static final String JSON_KEY_LON_E6 = "lon_e6";
    public static final String JSON_KEY_CATEGORIES = "categories";
    public static final String JSON_KEY_SOURCE_PROPERTIES = "source";

    /**
     * These nested keys are used only by AcxSourceProperties's JSON methods, inside the "source"
     * object.
     */
    private static final String JSON_KEY_SOURCE_ID = "source_id";
    private static final String JSON_KEY_PLACE_ID = "place_id";

    public static final Parcelable.Creator<AcxPlace> CREATOR = new Parcelable.Creator<AcxPlace>() {
        @Override
        public AcxPlace createFromParcel(Parcel source) {
            return new AcxPlace(source);
        }

        @Override
        public AcxPlace[] newArray(int size) {
            return new AcxPlace[size];
        }
    };

    private final long id;
    private final String name;
    private final String address;
    private final int latE6;
    private final int lonE6;
    private final List<String> categoryList;
    private final AcxSourceProperties sourceProperties;

    /**
     * Normalises optional input so that no getter returns null for a Builder-made place. For
     * example, a Builder with only id(5) set yields name "", address "", coordinates 0, an empty
     * category list and empty source ids.
     */
    private AcxPlace(Builder builder) {
        this.id = builder.id;
        if (builder.name == null) {
            this.name = "";
        }
        else {
            this.name = builder.name;
        }

        if (builder.address == null) {
            this.address = "";
        }
        else {
            this.address = builder.address;
        }

        this.latE6 = builder.latE6;
        this.lonE6 = builder.lonE6;

        if (builder.categoryList == null) {
            this.categoryList = new ArrayList<String>();
        }
        else {
            this.categoryList = builder.categoryList;
        }

        if (builder.sourceProperties == null) {
            this.sourceProperties = new AcxSourceProperties();
        }
        else {
            this.sourceProperties = builder.sourceProperties;
        }
    }

    /**
     * Gets the place ID.
     *
     * @return the place ID.
     */
    public long getId() {
        return id;
    }

    /**
     * Gets the name of the place, or empty if the name is unknown.
     *
     * @return the name of the place.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the street address of the place, or empty if the address is unknown.
     *
     * @return the street address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Gets the latitude of the place scaled by 1E6. See also {@link #getLatitude()}.
     *
     * @return the latitude of the place scaled by 1E6.
     */
    public int getLatE6() {
        return latE6;
    }

    /**
     * Gets the latitude of the place.
     *
     * @return the latitude of the place.
     */
    public double getLatitude() {
        // Converts back to degrees by dividing by one million; for example latE6 = 37422000 gives
        // 37.422.
        return (double) latE6 / 1E6;
    }

    /**
     * Gets the longitude of the place scaled by 1E6. See also {@link #getLongitude()}.
     *
     * @return the longitude of the place scaled by 1E6.
     */
    public int getLonE6() {
        return lonE6;
    }

    /**
     * Gets the longitude of the place.
     *
     * @return the longitude of the place.
     */
    public double getLongitude() {
        // Same scaling as getLatitude; lonE6 = -122084000 gives -122.084.
        return (double) lonE6 / 1E6;
    }

    /**
     * Gets the list of categories with each category represented as a string. This list may
     * be empty when it is unknown.
     *
     * @return the list of categories.
     */
    public List<String> getCategoryList() {
        return categoryList;
    }

    /**
     * Gets the source properties of the place. See {@link AcxSourceProperties}.
     *
     * @return the source properties.
     */
    public AcxSourceProperties getSourceProperties() {
        return sourceProperties;
    }


    /**
     * Writes every field, including an empty name, address or category list, so fromJson can read
     * the result back; the source object is written only when present.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put(JSON_KEY_ID, id);
        jObj.put(JSON_KEY_NAME, name);
        jObj.put(JSON_KEY_ADDRESS, address);
        jObj.put(JSON_KEY_LAT_E6, latE6);
        jObj.put(JSON_KEY_LON_E6, lonE6);

        JSONArray jArrCategories = new JSONArray();
        if (categoryList != null) {
            for (String category : categoryList) {
                jArrCategories.put(category);
            }
        }
        jObj.put(JSON_KEY_CATEGORIES, jArrCategories);

        if (sourceProperties != null) {
            jObj.put(JSON_KEY_SOURCE_PROPERTIES, sourceProperties.toJson());
        }

        return jObj;
    }

    /**
     * Every key except "source" is read with a getter that throws JSONException when the key is
     * missing or of the wrong type, so a partial object fails rather than yielding defaults. A
     * missing "source" gives null from optJSONObject, which AcxSourceProperties.fromJson passes
     * through; the constructor then substitutes empty source ids.
     */
    public static AcxPlace fromJson(JSONObject jObj) throws JSONException {
        AcxPlace place = null;

        if (jObj == null) {
            place = null;
        }
        else {
            long id = jObj.getLong(JSON_KEY_ID);
            String name = jObj.getString(JSON_KEY_NAME);
            String address = jObj.getString(JSON_KEY_ADDRESS);
            int latE6 = jObj.getInt(JSON_KEY_LAT_E6);
            int lonE6 = jObj.getInt(JSON_KEY_LON_E6);
            JSONArray jArrCategories = jObj.getJSONArray(JSON_KEY_CATEGORIES);
            List<String> categoryList = parseCategories(jArrCategories);
            AcxSourceProperties sourceProperties = AcxPlace.AcxSourceProperties.fromJson(jObj
                    .optJSONObject(JSON_KEY_SOURCE_PROPERTIES));

            place = new AcxPlace.Builder().id(id).name(name).address(address).latE6(latE6)
                    .lonE6(lonE6).categoryList(categoryList).sourceProperties(sourceProperties)
                    .build();
        }

        return place;
    }

    /**
     * Keeps array order; an empty array gives an empty list.
     */
    private static List<String> parseCategories(JSONArray jArr) throws JSONException {
        List<String> categoryList = new ArrayList<String>();

        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                categoryList.add(jArr.getString(i));
            }
        }

        return categoryList;
    }

    /**
     * Converts each array element in order. An element that is not an object makes getJSONObject
     * throw, so one bad entry fails the whole list; a null array gives an empty list.
     */
    public static List<AcxPlace> fromJsonArrayToPlaceList(JSONArray jArr) throws JSONException {
        List<AcxPlace> placeList = new ArrayList<AcxPlace>();
        if (jArr != null) {
            for (int i = 0; i < jArr.length(); i++) {
                placeList.add(fromJson(jArr.getJSONObject(i)));
            }
        }

        return placeList;
    }

    /**
     * Reads id, name, address, latitude, longitude, categories, source id, then place id, the
     * exact order writeToParcel writes them. Any change to one side must be mirrored on the other,
     * or fields will be read from the wrong positions.
     */
    public AcxPlace(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.address = in.readString();
        this.latE6 = in.readInt();
        this.lonE6 = in.readInt();

        this.categoryList = new ArrayList<String>();
        in.readStringList(this.categoryList);

        String sourceId = in.readString();
        String placeId = in.readString();
        // Always creates a source object here, even if both strings came back null, so a place
        // read from a Parcel never has a null source.
        this.sourceProperties = new AcxPlace.AcxSourceProperties(sourceId, placeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeInt(this.latE6);
        dest.writeInt(this.lonE6);
        // writeStringList stores the count and then each string, which readStringList in the
        // Parcel constructor reads back into the new list.
        dest.writeStringList(this.categoryList);
        // Flattens the source into two strings; this relies on sourceProperties being non-null,
        // which both constructors ensure.
        dest.writeString(sourceProperties.getSourceId());
        dest.writeString(sourceProperties.getPlaceId());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(AcxPlace.class.getSimpleName());
        builder.append("[");
        builder.append("id=").append(this.id);
        builder.append(",");
        builder.append("name=").append(this.name);
        builder.append(",");
        builder.append("address=").append(this.address);
        builder.append(",");
        builder.append("latE6=").append(this.latE6);
        builder.append(",");
        builder.append("lonE6=").append(this.lonE6);
        builder.append(",");
        // Appends a comma after each category, and then line-level separators add another, so
        // ["cafe","bar"] prints as "category=cafe,bar,,source=[...]".
        builder.append("category=");
        if (this.categoryList != null) {
            for (String category : this.categoryList) {
                builder.append(category + ",");
            }
        }
        else {
            builder.append("null");
        }
        builder.append(",");
        builder.append("source=");
        builder.append(sourceProperties != null ? sourceProperties.toString() : "null");
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((categoryList == null) ? 0 : categoryList.hashCode());
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same mixing
        // Long.hashCode uses; for example id 1L<<32 contributes 1.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + latE6;
        result = prime * result + lonE6;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((sourceProperties != null) ? sourceProperties.hashCode() : 0);
        return result;
    }

    /**
     * Compares every field that hashCode uses, with categories compared element by element in
     * order, so two places differing only in category order are unequal.
     */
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
        AcxPlace other = (AcxPlace) obj;
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        }
        else if (!address.equals(other.address)) {
            return false;
        }
        if (categoryList == null) {
            if (other.categoryList != null) {
                return false;
            }
        }
        else if (!categoryList.equals(other.categoryList)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (latE6 != other.latE6) {
            return false;
        }
        if (lonE6 != other.lonE6) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!name.equals(other.name)) {
            return false;
        }
        if (sourceProperties == null) {
            if (other.sourceProperties != null) {
                return false;
            }
        }
        else if (!sourceProperties.equals(other.sourceProperties)) {
            return false;
        }
        return true;
    }
}
