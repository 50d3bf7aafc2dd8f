/*
 * Serializable view of a user stay, filled from an AcxUserStayInternal by fromUserStay. That
 * method converts millisecond times to seconds, copies location and classification values, and
 * turns the selected place and the ranked candidate list into Place objects. When no place was
 * selected, the first candidate is used as the place. Validity is computed from stayState and
 * stayType during conversion and stored in valid. Equality and hashing use only stayId.
 */
package com.ixnoria.sdk.api.datatype;

import com.ixnoria.context.api.model.AcxPlace;
import com.ixnoria.context.api.model.internal.AcxUserStayInternal;
import com.ixnoria.context.internal.ContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserStay implements Serializable {

    private static final long serialVersionUID = -4710445253243256520L;

    protected long stayId;

    /**
     * Together with endTime, holds seconds, not milliseconds, once set by fromUserStay.
     */
    protected long startTime;

    protected long endTime;

    protected long userId;

    protected int latE6;

    protected int lngE6;

    protected int source;

    protected int stayType;

    protected int stayState;

    /**
     * Remains null when the source has neither a selected place nor any candidates.
     */
    protected Place place = null;

    protected ArrayList<Place> candidatePlaces = new ArrayList<Place>();

    /**
     * True only until fromUserStay overwrites it with the isValid result.
     */
    protected boolean valid = true;
    
    protected long duration;
    
    protected boolean wifi;

    public static UserStay fromUserStay(AcxUserStayInternal userStay) {

        final UserStay s = new UserStay();
        s.stayId = userStay.getUserStay().getId();
        // Integer division truncates the milliseconds, e.g. 1500999 ms becomes 1500 s.
        s.startTime = userStay.getUserStay().getStartTimeInUtcMillis() / 1000;
        s.endTime = userStay.getUserStay().getEndTimeInUtcMillis() / 1000;
        s.userId = userStay.getUserId();
        s.latE6 = userStay.getUserStay().getLatE6();
        s.lngE6 = userStay.getUserStay().getLonE6();
        s.stayType = userStay.getStayType();
        s.source = userStay.getSource();

        AcxPlace place = userStay.getUserStay().getSelectedPlace();

        final List<AcxPlace> topCandidatePlaceList = userStay.getUserStay().getTopCandidatePlaceList();
        // Falls back to the top-ranked candidate, so that candidate then appears both as place and
        // as the first entry of candidatePlaces.
        if (place == null && topCandidatePlaceList != null && !topCandidatePlaceList.isEmpty()) {
            place = topCandidatePlaceList.get(0);
        }

        if (place != null) {
            s.place = Place.fromAcxPlace(place);
        } else {
            s.place = null;
        }

        // Always replaced with a new list, which stays empty when the source list is null.
        s.candidatePlaces = new ArrayList<Place>();
        if (topCandidatePlaceList != null) {
            for (AcxPlace candidatePlace : topCandidatePlaceList) {
                s.candidatePlaces.add(Place.fromAcxPlace(candidatePlace));
            }
        }
        // stayState must be set before isValid runs two lines below, since isValid reads it;
        // computing valid earlier would see the default 0.
        s.stayState = userStay.getStayState();
    	s.duration = userStay.getDuration();
        s.valid = s.isValid();
        s.wifi = userStay.isWifi();
        return s;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Same folding of the 64-bit id as in Place, consistent with equals comparing only stayId.
        result = prime * result + (int) (stayId ^ (stayId >>> 32));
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UserStay other = (UserStay) obj;
        if (stayId != other.stayId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        if (place != null) {
            builder.append(place.getName()).append("\n");

            builder.append(place.getAddress()).append("\n");
        }

        // Multiplying the stored seconds by 1000 restores milliseconds for formatting; the
        // sub-second part dropped at conversion is not recovered.
        builder.append(ContextUtils.formatTime(startTime * 1000l)).append(" - ")
                .append(ContextUtils.formatTime(endTime * 1000l)).append("\n");

        builder.append("(").append(latE6).append(",").append(lngE6).append(")\n");

        // PID prints "null" when no place is set.
        builder.append("[SID=" + stayId + "|PID=" + (place != null ? String.valueOf(place.placeId) : "null")+"|WIFI="+wifi + "]").append("\n");

        return builder.toString();
    }

    /**
     * Returns the place if set, otherwise the first candidate, and null when both are missing.
     */
    public Place getPrimaryPlace() {
        if (place != null) {
            return place;
        } else if (candidatePlaces != null && candidatePlaces.size() > 0) {
            return candidatePlaces.get(0);
        } else {
            return null;
        }
    }
    
    public boolean isValid(){
        // True when stayState is 1 or stayType lies in 1 to 3 inclusive; e.g. stayState 0 with
        // stayType 2 is valid, with stayType 4 it is not.
        return (stayState==1) || (stayType >= 1 && stayType<=3);
    }

	/**
	 * @return the stayId
	 */
	public long getStayId() {
		return stayId;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}
	
	public int getLatE6(){
		return latE6;
	}
	
	public int getLngE6(){
		return lngE6;
	}
	
}
