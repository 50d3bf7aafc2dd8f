/*
 * Request body for adding a route profile. The outer object only wraps one Inner, which carries
 * destination and route ids, a name, the app version, the phone id and a hidden flag. The Inner is
 * created together with the outer object, so callers fill it through
 * getAdd_route_profile_request() without a null check.
 */
package com.ixbenix.ta.android.json;

public class AddRouteProfileRequest {
    private Inner add_route_profile_request = new Inner();

    public Inner getAdd_route_profile_request() {
        return add_route_profile_request;
    }

    public void setAdd_route_profile_request(Inner add_route_profile_request) {
        this.add_route_profile_request = add_route_profile_request;
    }

    /**
     * Non-static inner class, so a new instance needs an enclosing AddRouteProfileRequest
     * (outer.new Inner()). Replacing it through the setter drops any values already set on the old
     * one.
     */
    public class Inner {
        String destination_id;
        String app_version;
        String phone_id;
        String name;
        String route_id;
        /**
         * Primitive, so it reads false until setHidden is called.
         */
        boolean hidden;

        public String getDestination_id() {
            return destination_id;
        }

        public void setDestination_id(String destination_id) {
            this.destination_id = destination_id;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public String getPhone_id() {
            return phone_id;
        }

        public void setPhone_id(String phone_id) {
            this.phone_id = phone_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public boolean getHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }

}
