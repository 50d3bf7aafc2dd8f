/*
 * Holds one suggested important place as three values: a kind (home, workplace or unknown), the
 * place itself and a review state. It converts them to and from JSON and an Android Parcel. The
 * Builder takes all three values at once and the private constructor copies them into final
 * fields. The two nested enums turn code strings into constants: null passes through as null, and
 * any unrecognised code maps to UNKNOWN. JSON and Parcel each have their own reader and writer,
 * and each reader expects the fields in the shape and order its writer produced.
 */
package com.ixnoria.context.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnoria.context.internal.Preconditions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AcxImportantPlaceSuggestion implements Parcelable {

    public static class Builder {
        private AcxImportantPlaceSuggestionType type;
        private AcxPlace place;
        private AcxImportantPlaceSuggestionState state;

        public Builder(AcxImportantPlaceSuggestionType type,
                AcxPlace place, AcxImportantPlaceSuggestionState state) {
            // Only place and state are checked; type may stay null, which is why toJson,
            // writeToParcel and hashCode test it for null.
            Preconditions.requireNonNull(place, "place");
            Preconditions.requireNonNull(state, "state");

            this.type = type;
            this.place = place;
            this.state = state;
        }

        public AcxImportantPlaceSuggestion build() {
            return new AcxImportantPlaceSuggestion(this);
        }
    }

    public static enum AcxImportantPlaceSuggestionType {
        HOME("home"), WORKPLACE("workplace"), UNKNOWN("unknown");

        private static final HashMap<String, AcxImportantPlaceSuggestionType> typesByCode = new HashMap<String, AcxImportantPlaceSuggestionType>();
        static {
            for (AcxImportantPlaceSuggestionType type : AcxImportantPlaceSuggestionType.values()) {
                typesByCode.put(type.getCode(), type);
            }
        }

        /**
         * Unlike AcxError's lookup, null input returns null, while any other missing code gives
         * UNKNOWN; for example "office" yields UNKNOWN and "home" yields HOME.
         */
        public static AcxImportantPlaceSuggestionType fromCode(String code) {
            AcxImportantPlaceSuggestionType type = null;
            
            if (code == null) {
                type = null;
            }
            else {
                type = typesByCode.get(code);
                if (type == null) {
                    type = AcxImportantPlaceSuggestionType.UNKNOWN;
                }
            }

            return type;
        }

        private String code;

        private AcxImportantPlaceSuggestionType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static enum AcxImportantPlaceSuggestionState {
        PENDING("pending"), ACCEPTED("accepted"), REJECTED("rejected"), UNKNOWN("unknown");

        private static final HashMap<String, AcxImportantPlaceSuggestionState> statesByCode = new HashMap<String, AcxImportantPlaceSuggestionState>();
        static {
            for (AcxImportantPlaceSuggestionState state : AcxImportantPlaceSuggestionState.values()) {
                statesByCode.put(state.getCode(), state);
            }
        }

        /**
         * Same rule as the type lookup: null stays null, "pending" gives PENDING, and an
         * unrecognised string such as "done" gives UNKNOWN.
         */
        public static AcxImportantPlaceSuggestionState fromCode(String code) {
            AcxImportantPlaceSuggestionState state = null;
            
            if (code == null) {
                state = null;
            }
            else {
                state = statesByCode.get(code);
                if (state == null) {
                    state = AcxImportantPlaceSuggestionState.UNKNOWN;
                }
            }

            return state;
        }

        private String code;

        private AcxImportantPlaceSuggestionState(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Key names shared by toJson and fromJson; renaming one stops fromJson from finding data
     * written under the old name.
     */
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_PLACE = "place";
    public static final String JSON_KEY_STATE = "state";

    public static final Parcelable.Creator<AcxImportantPlaceSuggestion> CREATOR = new Parcelable.Creator<AcxImportantPlaceSuggestion>() {
        @Override
        public AcxImportantPlaceSuggestion createFromParcel(Parcel source) {
            return new AcxImportantPlaceSuggestion(source);
        }

        @Override
        public AcxImportantPlaceSuggestion[] newArray(int size) {
            return new AcxImportantPlaceSuggestion[size];
        }
    };

    private final AcxImportantPlaceSuggestionType type;
    private final AcxPlace place;
    private final AcxImportantPlaceSuggestionState state;

    private AcxImportantPlaceSuggestion(Builder builder) {
        this.type = builder.type;
        this.place = builder.place;
        this.state = builder.state;
    }

    public AcxImportantPlaceSuggestionType getType() {
        return type;
    }

    public AcxPlace getPlace() {
        return place;
    }

    public AcxImportantPlaceSuggestionState getState() {
        return state;
    }

    /**
     * A null type is left out of the object rather than written as a JSON null, so a reader sees
     * that key as absent.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();

        if (type != null) {
            jObj.put(JSON_KEY_TYPE, type.getCode());
        }

        if (place != null) {
            jObj.put(JSON_KEY_PLACE, place.toJson());
        }

        if (state != null) {
            jObj.put(JSON_KEY_STATE, state.getCode());
        }

        return jObj;
    }

    /**
     * Returns null for a null object. A missing type or state key reads as the empty string
     * through optString, which is not a registered code, so it becomes UNKNOWN rather than null. A
     * missing place key gives the Builder a null place.
     */
    public static AcxImportantPlaceSuggestion fromJson(JSONObject jObj) throws JSONException {
        AcxImportantPlaceSuggestion suggestion = null;

        if (jObj == null) {
            suggestion = null;
        }
        else {
            AcxImportantPlaceSuggestionType type = AcxImportantPlaceSuggestionType.fromCode(jObj.optString(JSON_KEY_TYPE));
            AcxPlace place = AcxPlace.fromJson(jObj.optJSONObject(JSON_KEY_PLACE));
            AcxImportantPlaceSuggestionState state = AcxImportantPlaceSuggestionState.fromCode(jObj.optString(JSON_KEY_STATE));

            suggestion = new Builder(type, place, state).build();
        }
        return suggestion;
    }

    /**
     * Reads type code, place, then state code, the same order writeToParcel writes them; a type
     * written as a null string comes back as null because fromCode passes null through.
     */
    public AcxImportantPlaceSuggestion(Parcel in) {
        this.type = AcxImportantPlaceSuggestionType.fromCode(in.readString());
        // Supplying AcxPlace's class loader lets the Parcel locate AcxPlace's CREATOR when it
        // rebuilds the nested place.
        this.place = in.readParcelable(AcxPlace.class.getClassLoader());
        this.state = AcxImportantPlaceSuggestionState.fromCode(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type, which the Builder permits, is written as a null string; state and place come from the
        // Builder, which rejects null.
        dest.writeString(type == null ? null : type.getCode());
        dest.writeParcelable(place, flags);
        dest.writeString(state.getCode());
    }

    @Override
    public String toString() {
        // Calls toString on place and state directly, while type goes through
        // StringBuilder.append, which prints "null" for a null type.
        StringBuilder builder = new StringBuilder(AcxImportantPlaceSuggestion.class.getSimpleName());
        builder.append("[");
        builder.append("type=").append(type);
        builder.append(",");
        builder.append("place=").append(place.toString());
        builder.append(",");
        builder.append("state=").append(state.toString());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Combines the same three fields that equals compares, so equal suggestions hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((place == null) ? 0 : place.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((type != null) ? type.hashCode() : 0);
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
        AcxImportantPlaceSuggestion other = (AcxImportantPlaceSuggestion) obj;
        if (place == null) {
            if (other.place != null) {
                return false;
            }
        }
        else if (!place.equals(other.place)) {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough for state and type, and
        // two null types count as equal.
        if (state != other.state) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        return true;
    }
}
