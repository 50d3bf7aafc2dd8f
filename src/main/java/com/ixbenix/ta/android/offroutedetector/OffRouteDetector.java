package com.ixbenix.ta.android.offroutedetector;

import com.ixbenix.ta.android.json.GeoPoint;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>
 * Detects whether the user is still following a route given as a list of
 * {@link GeoPoint}s.
 * </p>
 * 
 * <p>
 * Route points are indexed by a proximity hash code (cells of 0.01 degree), so
 * only the points around the current location are searched for the closest
 * one. If the closest point is not close enough, the distance to the adjacent
 * segments (previous and next) is checked as well, using the perpendicular
 * projection of the current location onto each segment.
 * </p>
 * 
 * <p>
 * Given:
 * </p>
 * <ol>
 * <li>Current Point - P
 * <li>Set of route points - RP1,RP2 ... RPn
 * <li>Max Distance Allowed - onRouteMaxMeters
 * <li>Threshold Distance - offRouteThresholdMeters
 * </ol>
 * 
 * <ul>
 * <li>if P is within 2 km of the last route point, the user is on route
 * <li>if P is closer than onRouteMaxMeters to the route, the user is on route,
 * unless he has moved against the route direction for more than
 * oppositeDirectionThresholdMeters (but less than 300 meters)
 * <li>otherwise the distance traveled off route is accumulated; while both the
 * distance to the route and the distance traveled off route are below
 * offRouteThresholdMeters, the user is still considered on route
 * <li>if the average length of the segments adjacent to the closest point is
 * greater than 150 meters, the user is considered on route
 * </ul>
 */
public class OffRouteDetector {

    private static final int DEFAULT_ON_ROUTE_MAX_METERS = 25;
    private static final int DEFAULT_OFF_ROUTE_THRESHOLD_METERS = 150;
    private static final int DEFAULT_OPPOSITE_DIRECTION_THRESHOLD_METERS = 150;
    /**
     * The list of {@link GeoPoint}s which compose a route. This list de facto has no
     * content filtering checkup and is not validated. Use at your own risk.
     */
    private List<GeoPoint> routePoints = new ArrayList<GeoPoint>();
    /**
     * The {@link Hashtable} which stores route points and their indexes by its approximate (generated) hash codes (which are
     * regarded here as proximity hash codes): several points from the route will be represented by one proximity hash code
     */
    private Hashtable<Integer, List<Integer>> geoHashCodesPointsIndexes = new Hashtable<Integer, List<Integer>>();
    private int previousRouteMatchPointIndex = -1;
    private GeoPoint previousPoint;
    // by default we should assign false as a value, because otherwise we will always be tracked as on route
    private boolean previousOnRouteValue = false;
    /**
     * Current distance traveled by the user off route
     */
    private double distanceTraveledOffRoute = 0;
    /**
     * The distance traveled by the user along the route but against the route direction, since the last
     * match that did not move backwards
     */
    private double segmentsTraveledInOppositeDirections = 0;

    private int EARTH_RADIUS_KM = 6371;

    /**
     * Max distance in meters, not accounting a threshold, the user can be located away from the route
     */
    private int onRouteMaxMeters;
    /**
     * Max threshold distance in meters, the user can be located away from the route
     */
    private int offRouteThresholdMeters;
    /**
     * Max distance in meters, not accounting a threshold, that the user can move in a direction opposite to the one user is supposed to be traveling according to the route direction defined by the route points
     */
    private int oppositeDirectionThresholdMeters;

    /**
     * The delta of latitude/longitude degrees for the searched point, in order to avoid searching through too long route collection, check only points with the highest chance to be searched for the closest ones
     */
    private double searchDeltaDegrees;

    /**
     * The last route point (destination location)
     */
    private final GeoPoint lastRoutePoint;

    /**
     * See {@link #OffRouteDetector(List, int, int, int)}
     * 
     * @param routePoints - the initial set of route points
     */
    public OffRouteDetector(List<GeoPoint> routePoints) {
        // The defaults are 25 m on route, 150 m off-route threshold and 150 m backward movement.
        this(routePoints, DEFAULT_ON_ROUTE_MAX_METERS, DEFAULT_OFF_ROUTE_THRESHOLD_METERS, DEFAULT_OPPOSITE_DIRECTION_THRESHOLD_METERS);
    }

    /**
     * Init a off-route detector instance with a set of route points preset
     * 
     * @param routePoints - the initial set of route points
     * @param onRouteMaxMeters - max distance in meters, not accounting a threshold, the user can be located away from the route
     * @param offRouteThresholdMeters - max threshold distance in meters, <b>including</b> onRouteMaxMeters value, the user can be located away from the route
     * @param oppositeDirectionThresholdMeters - max distance in meters, not accounting a threshold, that the user can move in a direction opposite to the one user is supposed to be traveling according to the route direction defined by the route points
     */
    public OffRouteDetector(List<GeoPoint> routePoints, int onRouteMaxMeters, int offRouteThresholdMeters, int oppositeDirectionThresholdMeters) {
        // At least one point is required. The last one becomes the destination.
        if (routePoints == null || routePoints.size() < 1) {
            throw new IllegalArgumentException("Incorrect argument value: routePoints must have at least 2 points!");
        }
        this.onRouteMaxMeters = onRouteMaxMeters;
        this.offRouteThresholdMeters = offRouteThresholdMeters;
        this.oppositeDirectionThresholdMeters = oppositeDirectionThresholdMeters;
        // kilometres per degree, as used by distanceInMeters
        this.searchDeltaDegrees = (this.offRouteThresholdMeters / 1000D) / 111.18957696000001;
        this.routePoints = routePoints;
        // populate hashCodes for geoRoutePoints
        lastRoutePoint = routePoints.get(routePoints.size() - 1);
        // Each route index is stored under its cell code. Points in the same cell keep ascending
        // index order.
        for (int i = 0; i < routePoints.size(); i++) {
            final int hashCode = calculateProximityHashCode(routePoints.get(i));
            List<Integer> pointsIndexes = geoHashCodesPointsIndexes.get(hashCode);
            if (pointsIndexes == null) {
                pointsIndexes = new ArrayList<Integer>();
                geoHashCodesPointsIndexes.put(hashCode, pointsIndexes);
            }
            pointsIndexes.add(i);
        }
    }

    /**
     * Tracks on-route state using currentLocation provided, returns true if the user
     * is on the route
     * 
     * @param currentPoint - current location of the user along the route path
     * @return true if the user is considered to be on route by this algorithm, false if the user is regarded as being off route 
     */
    public boolean trackOnRoute(final GeoPoint currentPoint) {
        final long startTime = System.currentTimeMillis();
        if (currentPoint == null) {
            throw new IllegalArgumentException("currentLocation cannot be null!");
        }
        // Coordinates that are exactly 0 or -1 in either component are rejected.
        if (currentPoint.getLat() == 0 || currentPoint.getLat() == -1 || currentPoint.getLon() == 0 || currentPoint.getLon() == -1) {
            throw new IllegalArgumentException("currentLocation has incorrect value: " + currentPoint);
        }

        boolean onRoute = false;

        // This returns early without updating any state, so previousPoint stays at the older
        // location.
        if (previousPoint != null && previousPoint.equalsApproximate(currentPoint)) {
            System.out.println("Very close to previous location, returning same previous on route value!");
            return previousOnRouteValue;
        }

        // check if the current location is approx. less then 2k away from the destination
        if (lastRoutePoint != null && distanceInKm(currentPoint.getLat(), currentPoint.getLon(), lastRoutePoint.getLat(), lastRoutePoint.getLon()) <= 2) {
            System.out.println("========current location is less than 2km away from destination========");
            return true;
        }

        // considering our current point, we need to find the closest point in the points collection
        double closestDistance = Double.MAX_VALUE;
        int closestPointIndex = -1;
        int searchedRoutePoints = 0;
        // search around the current location by the delta value in all the directions
        final List<Integer> candidatesIndexes = getIndexes(currentPoint, searchDeltaDegrees);
        for (int i : candidatesIndexes) {
            // check candidate points
            searchedRoutePoints++;
            final GeoPoint candPoint = routePoints.get(i);
            final double distance = distanceInMeters(currentPoint.getLat(), currentPoint.getLon(), candPoint.getLat(), candPoint.getLon());
            if (distance < closestDistance) {
                closestDistance = distance;
                closestPointIndex = i;
                // stop searching if valid closest point has been found
                if (distance < onRouteMaxMeters) {
                    // The first candidate under onRouteMaxMeters is accepted even if a later
                    // candidate is closer. The segment checks below are then skipped.
                    break;
                }
            }
        }

        // now we look for the closest segments
        if (closestPointIndex != -1 && closestDistance >= onRouteMaxMeters) {
            if (closestPointIndex != routePoints.size() - 1) {
                // distance to the segment towards the next point
                final Double distance = distanceToSegmentInMetersIfProjects(
                        currentPoint.getLat(),
                        currentPoint.getLon(),
                        routePoints.get(closestPointIndex).getLat(),
                        routePoints.get(closestPointIndex).getLon(),
                        routePoints.get(closestPointIndex + 1).getLat(),
                        routePoints.get(closestPointIndex + 1).getLon());
                if (distance != null && distance < closestDistance) {
                    closestDistance = distance;
                }
            }
            // Nothing above sets onRoute, so it is still false here.
            if (!onRoute && closestPointIndex != 0) {
                //check if there exists a point lying between the previous point 
                final Double distance = distanceToSegmentInMetersIfProjects(
                        currentPoint.getLat(), 
                        currentPoint.getLon(), 
                        routePoints.get(closestPointIndex).getLat(), 
                        routePoints.get(closestPointIndex).getLon(), 
                        routePoints.get(closestPointIndex - 1).getLat(), 
                        routePoints.get(closestPointIndex - 1).getLon());
                if (distance != null && distance < closestDistance) {
                    closestDistance = distance;
                }
            }
        }

        // close enough to the route: update the matched route point
        if (closestDistance < onRouteMaxMeters) {
            System.out.println("closestPointIndex = " + closestPointIndex);
            System.out.println("previousRouteMatchPointIndex = " + previousRouteMatchPointIndex);
            // A match at a lower index than the previous match counts as moving backwards. The
            // backward distance keeps adding up until a forward or equal match resets it to zero.
            if (previousRouteMatchPointIndex != -1 && closestPointIndex < previousRouteMatchPointIndex) {
                // if we are moving in a direction opposite to the route movement, we are still on route
                onRoute = true;
                // increment direction back movement 
                segmentsTraveledInOppositeDirections += distanceInMeters(
                        routePoints.get(closestPointIndex).getLat(), routePoints.get(closestPointIndex).getLon(), 
                        routePoints.get(previousRouteMatchPointIndex).getLat(), routePoints.get(previousRouteMatchPointIndex).getLon());
                previousRouteMatchPointIndex = closestPointIndex;
                distanceTraveledOffRoute = 0;
            } else {
                onRoute = true;
                previousRouteMatchPointIndex = closestPointIndex;
                // reset the distance traveled off route
                distanceTraveledOffRoute = 0;
                // reset the distance traveled in opposite to the route direction
                segmentsTraveledInOppositeDirections = 0;
            }
        }

        if (onRoute) {
            // check if the direction movement in opposite to the route happened and exceeded the threshold
            if (segmentsTraveledInOppositeDirections > oppositeDirectionThresholdMeters) {
                // the off route is detected because the user moved too long in a direction opposite to the route direction
                onRoute = false;
                // beyond 300 meters of opposite movement the user is regarded as on route again
                if (segmentsTraveledInOppositeDirections >= 300) {
                    onRoute = true;
                }
            }
        } else {
            // Off-route travel adds up the straight-line step from the last tracked point. It
            // resets only on a close match or when a long segment is found.
            if (previousPoint != null) {
                // we only consider the off-route movement
                distanceTraveledOffRoute += distanceInMeters(previousPoint.getLat(), previousPoint.getLon(), currentPoint.getLat(), currentPoint.getLon());
            }

            // the user is still within the off-route threshold distance from the route
            if (closestDistance < offRouteThresholdMeters) {
                // if the last off-route movement is closer then the accepted off-route threshold distance, we consider the user to be on route
                if (distanceTraveledOffRoute < this.offRouteThresholdMeters) {
                    onRoute = true;
                }
            }
        }

        // This check runs after all the others and can force onRoute to true. It uses the average
        // length of the segments next to the closest point, with a missing previous segment
        // counted as 0. For example, 250 m and 0 m average to 125 m, which does not force it. For
        // the last route point nothing is checked, and the earlier result stands.
        if (closestPointIndex != -1) {
            System.out.println("checking distance...");
            // consider the lengths of the segments from the closest point to the previous and next points

            final double distance2;
            if (closestPointIndex != routePoints.size() - 1) {
                final double distance1 = distanceInMeters(routePoints.get(closestPointIndex).getLat(), routePoints.get(closestPointIndex).getLon(), routePoints.get(closestPointIndex + 1).getLat(), routePoints.get(closestPointIndex + 1).getLon());
                if (closestPointIndex == 0) {
                    // it's the first point, then consider the next point
                    distance2 = 0;
                } else {
                    // it's the point somewhere in the route
                    distance2 = distanceInMeters(routePoints.get(closestPointIndex).getLat(), routePoints.get(closestPointIndex).getLon(), routePoints.get(closestPointIndex - 1).getLat(), routePoints.get(closestPointIndex - 1).getLon());
                }
                System.out.println("distance1 = " + distance1);
                System.out.println("distance2 = " + distance2);
                // long adjacent segments on average: the user is regarded as on route
                if (((distance1 + distance2) / 2D > 150D)) {
                    System.out.println("===user is ON route===");
                    distanceTraveledOffRoute = 0;
                    onRoute = true;
                } else {
                    System.out.println("===user is OFF route===");
                }
            }
        }
        
        // This stores the state read by the next call and by getOffRouteStartPoint.
        previousPoint = currentPoint;
        previousOnRouteValue = onRoute;
        System.out.println("============================================");
        System.out.println("currentPoint: " + currentPoint);
        System.out.println("searchedRoutePoints: " + searchedRoutePoints);
        System.out.println("Time consumed in milliseconds: " + (System.currentTimeMillis() - startTime));
        System.out.println("closestDistance: " + closestDistance);
        System.out.println("previousRouteMatchPointIndex: " + previousRouteMatchPointIndex);
        System.out.println("previousOnRouteValue: " + previousOnRouteValue);
        System.out.println("distanceTraveledOffRoute: " + distanceTraveledOffRoute);
        System.out.println("segmentsTraveledInOppositeDirections: " + segmentsTraveledInOppositeDirections);
        System.out.println("onRoute: " + onRoute);
        System.out.println("============================================");
        return onRoute;
    }

    /**
     * Returns the {@link GeoPoint} representing the closest point to the user on the route that is connected with off route event, or null if off route start or on route point couldn't be determined
     * 
     * @return The geo point on route path, or null if no off route start point could be returned (e.g. the state is on route)
     */
    public GeoPoint getOffRouteStartPoint() {
        GeoPoint geoPoint = null;
        // The method returns non-null only when the last stored result was off route. It then
        // gives the last matched point, or the first route point if nothing was ever matched.
        if (!previousOnRouteValue) {
            if (previousRouteMatchPointIndex == -1) {
                if (!routePoints.isEmpty()) {
                    geoPoint = routePoints.get(0);
                }
            } else {
                geoPoint = routePoints.get(previousRouteMatchPointIndex);
            }
        }
        return geoPoint;
    }

    /**
     * The square spans deltaDegrees in each direction from the point, and only the cells that hold
     * route points add indexes.
     */
    private List<Integer> getIndexes(final GeoPoint currentPoint, double deltaDegrees) {
        // collect the indexes of the route points in all hash cells of the square around the point
        final List<Integer> indexes = new ArrayList<Integer>();
        final List<Integer> hashCodes = getHashCodesForSquare(
                currentPoint.getLat() + deltaDegrees, currentPoint.getLon() + deltaDegrees,
                currentPoint.getLat() - deltaDegrees, currentPoint.getLon() - deltaDegrees);
        for (Integer hashCode : hashCodes) {
            final List<Integer> hashCodeIndexes = geoHashCodesPointsIndexes.get(hashCode);
            if (hashCodeIndexes != null) {
                indexes.addAll(hashCodeIndexes);
            }
        }
        return indexes;
    }

    /**
     * Calculates the distance in meters from point (x, y) to the segment (x1, y1) - (x2, y2), with coordinates in
     * degrees scaled by 111189.57696 meters per degree.
     *
     * @return the distance in meters, or null if the point does not project onto the segment
     */
    public static Double distanceToSegmentInMetersIfProjects(double x, double y, double x1, double y1, double x2, double y2) {
        final double x_ = 111189.57696 * x;
        final double y_ = 111189.57696 * y;
        final double x1_ = 111189.57696 * x1;
        final double y1_ = 111189.57696 * y1;
        final double x2_ = 111189.57696 * x2;
        final double y2_ = 111189.57696 * y2;
        final double l2 = dist2(x1_, y1_, x2_, y2_);
        double d2;
        // For a zero-length segment, the distance to that single point is used.
        if (l2 == 0.0) {
            d2 = dist2(x_, y_, x1_, y1_);
        } else {
            // t is the position of the projection along the segment, where 0 is the first end and
            // 1 is the second. Outside 0..1 the point lies beyond an end, and null is returned.
            double t = ((x_ - x1_) * (x2_ - x1_) + (y_ - y1_) * (y2_ - y1_)) / l2;
            if (t < 0.0) {
                return null;
            }
            if (t > 1.0) {
                return null;
            }
            d2 = dist2(x_, y_, x1_ + t * (x2_ - x1_), y1_ + t * (y2_ - y1_));
        }
        return Math.sqrt(d2);
    }

    public static double sqr(double x) {
        return x * x;
    }

    public static double dist2(double x1, double y1, double x2, double y2) {
        return sqr(x1 - x2) + sqr(y1 - y2);
    }

    /**
     * Calculates the distance in meters between two points using the spherical law of cosines.
     */
    public static double distanceInMeters(final double latitude1, final double longitude1, final double latitude2, final double longitude2) {
        // Identical points return 0 directly, because acos of a rounded value slightly off 1 could
        // give a tiny nonzero distance.
        if ((latitude1 == latitude2) && (longitude1 == longitude2)) {
            return 0;
        } else {
            double theta = longitude1 - longitude2;
            double dist = (Math.sin(deg2rad(latitude1)) * Math.sin(deg2rad(latitude2)) + (Math.cos(deg2rad(latitude1)) * Math.cos(deg2rad(latitude2)) * Math.cos(deg2rad(theta))));
            System.out.println(Math.sin(deg2rad(latitude1)) + "*" + Math.sin(deg2rad(latitude2)) + "+" + Math.cos(deg2rad(latitude1)) + "*" + Math.cos(deg2rad(latitude2)) + "*" + Math.cos(deg2rad(theta)));
            // Rounding can push the cosine slightly outside -1..1, which would make acos return
            // NaN.
            if (dist < -1) {
                dist = -1;
            } else if (dist > 1) {
                dist = 1;
            }
            dist = Math.acos(dist);
            dist = rad2deg(dist);
            // This converts degrees of arc to miles, at 60 nautical miles per degree and 1.1515
            // statute miles per nautical mile.
            dist = dist * 60 * 1.1515;
            // convert miles to meters
            dist = dist * 1.609344 * 1000;
            return (dist);
        }
    }

    public double distanceInKm(double lat1, double lng1, double lat2, double lng2) {
        double theta = lng2 - lng1;
        // Unlike distanceInMeters, this does not clamp the value before acos, and it uses a 6371
        // km radius.
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
        dist = Math.acos(dist);
        return dist * EARTH_RADIUS_KM;
    }

    /**
     * This function converts decimal degrees to radians
     * 
     * @param deg
     * @return
     */
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * This function converts radians to decimal degrees
     * 
     * @param rad
     * @return
     */
    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Calculates a proximity hash code: all points within the same 0.01 degree cell get the same code. Used for
     * efficient and quick search of the route points close to a given point
     */
    private int calculateProximityHashCode(GeoPoint geoPoint) {
        // Each point falls into a 0.01 degree cell, and the cell's lon index is scaled by 10000
        // and added to the lat index. For example, lat 45.123 and lon -73.456 give hashLat 4512
        // and hashLon -7346 * 10000 = -73460000.
        int hashLat = (int) Math.round(geoPoint.getLat() * 100);
        int hashLon = (int) Math.round(geoPoint.getLon() * 100) * 10000;
        // defining negative value for hash
        boolean negative = false;
        // The product is computed as a long because hashLat * hashLon can overflow an int. The
        // sign records whether lat and lon have opposite signs. In the example it is negative, so
        // the code is -(4512 + 73460000) = -73464512.
        if (hashLat * (long) hashLon < 0) {
            negative = true;
        }
        hashLat = Math.abs(hashLat);
        hashLon = Math.abs(hashLon);
        int hashCode = hashLat + hashLon;
        if (negative) {
            hashCode *= -1;
        }
        return hashCode;
    }

    /**
     * Every code produced here is built from lon index * 10000 and lat index the same way as in
     * calculateProximityHashCode, for any signs of lat and lon.
     */
    public static List<Integer> getHashCodesForSquare(final double neLat, final double neLng, final double swLat,
            final double swLng) {
        final List<Integer> hashCodes = new ArrayList<Integer>();
        int hashLatStart = (int) Math.round(swLat * 100);
        int hashLatEnd = (int) Math.round(neLat * 100);
        // The lon range runs from round(swLng * 100) to round(neLng * 100). If the start
        // is greater than the end, the loop yields no codes.
        int hashLonStart = (int) Math.round(swLng * 100);
        int hashLonEnd = (int) Math.round(neLng * 100);
        for (int i = hashLonStart; i <= hashLonEnd; i++) {
            int currentHashLon = i * 10000;
            for (int j = hashLatStart; j <= hashLatEnd; j++) {
                int currentHash = Math.abs(currentHashLon) + Math.abs(j);
                if ((long) currentHashLon * j < 0) {
                    currentHash *= -1;
                }
                hashCodes.add(currentHash);
            }
        }
        return hashCodes;
    }
}
