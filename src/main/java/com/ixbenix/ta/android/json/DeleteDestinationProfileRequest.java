/*
 * Request to delete a destination: the outer object wraps one Inner, created together with it,
 * that names the destination by id along with the app version and phone id. Callers fill it
 * through getDelete_destination_request().
 */
package com.ixbenix.ta.android.json;

public class DeleteDestinationProfileRequest {
    private Inner delete_destination_request = new Inner();

    public void setDelete_destination_request(Inner delete_destination_request) {
        this.delete_destination_request = delete_destination_request;
    }

    public Inner getDelete_destination_request() {
        return delete_destination_request;
    }

    /**
     * Non-static inner class, so a new Inner needs an enclosing DeleteDestinationProfileRequest.
     */
    public class Inner{
        private String app_version;
        private String phone_id;
        private String destination_id;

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

        public void setDestination_id(String destination_id) {
            this.destination_id = destination_id;
        }

        public String getDestination_id() {
            return destination_id;
        }
    }
}
