/*
 * Plain holder for a related POI id, kept as a long, and a partOfRelatedPOI flag; while unset they
 * read as 0 and false.
 */
package com.ixbenix.ta.android.json;

public class PoiRelation {

	private long relatedPOIId;
	private boolean partOfRelatedPOI;

	public long getRelatedPOIId() {
		return relatedPOIId;
	}

	public void setRelatedPOIId(long relatedPOIId) {
		this.relatedPOIId = relatedPOIId;
	}

	public boolean isPartOfRelatedPOI() {
		return partOfRelatedPOI;
	}

	public void setPartOfRelatedPOI(boolean partOfRelatedPOI) {
		this.partOfRelatedPOI = partOfRelatedPOI;
	}

}
