/*
 * Captures an Android Location as a point, a caller-supplied timestamp string, accuracy, speed and
 * time, read back through getters and flattened by toString.
 */
package com.ixbenix.ta.android.json;

import android.location.Location;

public class GPSPoint {
	private Point _point;
	private String _timeStamp;
	private double _accuracy;
	private float _speed;
	private long _time;
	
	public GPSPoint(Point point,Location loc,String timeStamp) {
		this._point = point;
		this._timeStamp = timeStamp;
		// Without an accuracy reading the field keeps its 0.0 default, so getAccuracy() returns
		// 0.0 in that case.
		if(loc.hasAccuracy())
			this._accuracy = loc.getAccuracy();
		this._speed = loc.getSpeed();
		this._time = loc.getTime();
	}
	
	public long getTime() {
		return this._time;
	}
	
	public Point getPoint() {
		return _point;
	}
	
	public String getTimeStamp() {
		return _timeStamp;
	}
	
	public float getSpeed() {
		return _speed;
	}
	
	public double getAccuracy() {
		return _accuracy;
	}

	@Override
	public String toString() {
		// Pipe-separated in the order lat|log|timestamp|accuracy.
		return _point.getLat()+"|"+_point.getLog()+"|"+this._timeStamp+"|"+getAccuracy();
	}
}
