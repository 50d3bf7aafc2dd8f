/*
 * Serializable place record built either from a JSON object or from an AcxPlace. Both factories
 * give optional text fields a fixed default when the source has no value, so those fields come out
 * as empty strings rather than absent. Equality and the hash code depend only on the place id, so
 * two records with the same id but different details compare equal.
 */
package com.ixnoria.sdk.api.datatype;

import com.ixnoria.context.api.model.AcxPlace;
import com.ixnoria.context.internal.LogFileWriter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable {

    private static final long serialVersionUID = 5101254806391335732L;

    protected long placeId;

    protected int latE6;

    protected int lngE6;

    protected String name;

    protected String address;

    protected String category;
    
    protected String subCategory;

    protected String phone;

    protected String source;

    protected String web;

    protected String iconUrl;
    
    protected int state;
    
    protected int internalCategoryId;
    
    protected String verificationCode;
    
    /**
     * Stays -1 only for instances not made by a factory; fromAcxPlace sets 0 and fromJson always
     * assigns the optInt result.
     */
    protected int userCount = -1;
    
    /**
     * The id, latE6 and lngE6 keys are required; a missing one throws JSONException, and an id
     * string that is not a valid long makes Long.valueOf throw NumberFormatException.
     */
    public static Place fromJson(final JSONObject json) throws JSONException {
        final Place poi = new Place();
        poi.placeId = Long.valueOf(json.getString("id"));
        poi.address = json.optString("address","");
        poi.category = json.optString("category","");
        poi.latE6 = json.getInt("latE6");
        poi.lngE6 = json.getInt("lngE6");
        // Unlike the other text fields, a missing name defaults to a single space, not an empty
        // string.
        poi.name = json.optString("name"," ");
        poi.source = json.optString("source","");
        poi.subCategory = json.optString("subCategory","");
        poi.web = json.optString("web","");
        poi.phone = json.optString("phone","");
        poi.iconUrl = json.optString("iconUrl","");
        poi.state = json.optInt("state", 0);
        // Defaults to 1, matching the value fromAcxPlace assigns.
        poi.internalCategoryId = json.optInt("internalCategoryId", 1);
        poi.verificationCode = json.optString("verificationCode","");
        try{
            // optInt without an explicit default returns 0 when the key is absent or not numeric,
            // so userCount becomes 0 here rather than keeping -1.
            poi.userCount = json.optInt("userCount");
        }catch(Exception e1){
        	LogFileWriter.logError("ALPlace", "error: missing userCount");
        }
        
        return poi;
    }

    /**
     * Fields AcxPlace does not supply get fixed defaults; for example, a category list of just
     * "food" yields category "food" and subCategory "".
     */
    public static Place fromAcxPlace(final AcxPlace place) {
        final Place p = new Place();
        p.placeId = place.getId();
        p.name = place.getName();
        p.address = place.getAddress();
        p.latE6 = place.getLatE6();
        p.lngE6 = place.getLonE6();
        // first category entry is the main category, the second the sub category
        if (place.getCategoryList().size() > 0) {
            p.category = place.getCategoryList().get(0);
        } else {
            p.category = "";
        }
        if (place.getCategoryList().size() > 1) {
            p.subCategory = place.getCategoryList().get(1);
        } else {
            p.subCategory = "";
        }
        p.source = "";
        p.web = "";
        p.phone = "";
        p.iconUrl = "";
        p.state = 0;
        p.internalCategoryId = 1;
        p.verificationCode = "";
        p.userCount = 0;
        return p;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by xoring its high and low halves, consistent with
        // equals comparing only placeId; for placeId 1 the result is 31 + 1 = 32.
        result = prime * result + (int) (placeId ^ (placeId >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals a plain Place, even
        // with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Place other = (Place) obj;
        if (placeId != other.placeId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is labelled AcxPlace and covers only id, coordinates, name, address and
        // category.
        return "AcxPlace [id=" + placeId + ", latE6=" + latE6 + ", LngE6=" + lngE6
				+ ", name=" + name + ", address=" + address + ", category="
				+ category + "]";
    }

    public long getId() {
        return placeId;
    }

    public int getLatE6(){
    	return latE6;
    }
    
    public int getLngE6() {
        return lngE6;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
    
    public String getCategory(){
        return category;
    }
}
