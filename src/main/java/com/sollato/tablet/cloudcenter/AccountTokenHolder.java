/*
 * Holds a token, an email and an integer code next to a reference to the owning service.
 */
package com.sollato.tablet.cloudcenter;

class AccountTokenHolder {

    final DataService service;

    AccountTokenHolder(DataService service) {
        this.service = service;
    }

    public String token;
    public String email;
    public int code;
}
