/*
 * Builds an AcxPlaceStatistics from a JSON object that holds a place, the last stay and a visit
 * count.
 */
package com.ixnoria.context.api.model.internal;

import com.ixnoria.context.api.model.AcxPlace;
import com.ixnoria.context.api.model.AcxPlaceStatistics;
import com.ixnoria.context.api.model.AcxUserStay;

import org.json.JSONException;
import org.json.JSONObject;

public            class AcxPlaceStatisticsParser {

    /**
     * Keys place, last_stay and visitcount are all required, and a missing or mistyped one throws
     * JSONException. visitcount becomes the user stay count.
     */
    public static AcxPlaceStatistics parse(JSONObject jObj) throws JSONException {
        JSONObject placeJObj = jObj.getJSONObject("place");
        JSONObject lastUserStayJObj = jObj.getJSONObject("last_stay");
        int userStayCount = jObj.getInt("visitcount");

        AcxPlace place = AcxPlace.fromJson(placeJObj);
        AcxUserStay lastUserStay = AcxUserStay.fromJson(lastUserStayJObj);
        
        return new AcxPlaceStatistics.Builder()
                .place(place)
                .userStayCount(userStayCount)
                .lastUserStay(lastUserStay)
                .build();
    }
}
