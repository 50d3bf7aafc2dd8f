/*
 * Request to delete a route profile, with the same wrapper shape as the other request types: one
 * Inner, created together with the outer object, holding the app version, the phone id and the
 * profile id to remove.
 */
package com.ixbenix.ta.android.json;

public class DeleteRouteProfileRequest {
    private Inner delete_route_profiles_request = new Inner();

    public Inner getDelete_route_profiles_request() {
        return delete_route_profiles_request;
    }

    public void setDelete_route_profiles_request(Inner delete_route_profiles_request) {
        this.delete_route_profiles_request = delete_route_profiles_request;
    }

    /**
     * The fields have package access, so other classes in this package can set them without going
     * through the setters.
     */
    public class Inner{
        String app_version;
        String phone_id;
        String profile_id;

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

        public String getProfile_id() {
            return profile_id;
        }

        public void setProfile_id(String profile_id) {
            this.profile_id = profile_id;
        }
    }

}
