/*
 * Response holder for an array of AMACameraDirections entries. The array is null until set, and
 * the setter and getter pass the same array reference through.
 */
package com.ixbenix.ta.android.json;

public class AMACameraDirectionsResponse {
    private AMACameraDirections[] ama_camera_directions;

    public AMACameraDirections[] getAma_camera_directions() {
        return ama_camera_directions;
    }

    public void setAma_camera_directions(AMACameraDirections[] ama_camera_directions) {
        this.ama_camera_directions = ama_camera_directions;
    }
}
