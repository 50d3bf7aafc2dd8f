/*
 * Request carrying user info. One AUIR object, created together with the outer object, holds a
 * device id, an email, social-account profile fields and a twitter username. Every setter stores
 * its value as given except setFacebook_username, which also keeps facebook_email derived from the
 * username until an unrelated email is set.
 */
package com.ixbenix.ta.android.json;

public class AddUserInfoRequest {
    private AUIR add_user_info_request =new AUIR();

    public AUIR getAdd_user_info_request() {
        return add_user_info_request;
    }

    public void setAdd_user_info_request(AUIR add_user_info_request) {
        this.add_user_info_request = add_user_info_request;
    }

    /**
     * Non-static inner class, so a new instance needs an enclosing AddUserInfoRequest; email and
     * facebook_email are separate fields that are never synced with each other.
     */
    public class AUIR{
        private String facebook_id;
        private String device_id;
        private String email;
        private String facebook_name;
        private String facebook_last_name;
        private String facebook_first_name;
        private String facebook_link;
        private String facebook_username;
        private String facebook_gender;
        private String facebook_locale;
        private String twitter_username;
        private String facebook_email;

        public String getFacebook_first_name() {
            return facebook_first_name;
        }

        public void setFacebook_first_name(String facebook_first_name) {
            this.facebook_first_name = facebook_first_name;
        }

        public String getFacebook_link() {
            return facebook_link;
        }

        public void setFacebook_link(String facebook_link) {
            this.facebook_link = facebook_link;
        }


        public String getFacebook_username() {
            return facebook_username;
        }

        public void setFacebook_username(String facebook_username) {
            // facebook_email follows the username while it is null or still equals the old
            // username plus a fixed domain suffix; the check uses the old username, so it must run
            // before that field is overwritten. Example: starting from null, setting jdoe gives
            // jdoe plus the suffix, and then setting jsmith moves it to jsmith plus the suffix.
            // After setFacebook_email with some other address, later username changes leave it
            // alone. A null username clears a derived email.
            if (this.facebook_email == null || this.facebook_email.equals(this.facebook_username + "@facebook.com")) {
                this.facebook_email = facebook_username == null ? null : facebook_username + "@facebook.com";
            }
            this.facebook_username = facebook_username;
        }

        public String getFacebook_gender() {
            return facebook_gender;
        }

        public void setFacebook_gender(String facebook_gender) {
            this.facebook_gender = facebook_gender;
        }

        public String getFacebook_locale() {
            return facebook_locale;
        }

        public void setFacebook_locale(String facebook_locale) {
            this.facebook_locale = facebook_locale;
        }

        public String getFacebook_email() {
            return facebook_email;
        }

        /**
         * Called after setFacebook_username, this replaces the derived email. Called before, its
         * value is kept unless it happens to equal the derived form.
         */
        public void setFacebook_email(String facebook_email) {
            this.facebook_email = facebook_email;
        }


        public String getTwitter_username() {
            return twitter_username;
        }

        public void setTwitter_username(String twitter_username) {
            this.twitter_username = twitter_username;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }


        public void setFacebook_id(String facebook_id) {
            this.facebook_id = facebook_id;
        }
        public String getFacebook_id() {
            return facebook_id;
        }


        public void setFacebook_name(String facebook_name) {
            this.facebook_name = facebook_name;
        }
        public String getFacebook_name() {
            return facebook_name;
        }


        public void setFacebook_last_name(String facebook_last_name) {
            this.facebook_last_name = facebook_last_name;
        }
        public String getFacebook_last_name() {
            return facebook_last_name;
        }
    }

}
