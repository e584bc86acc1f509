/*
 * Gson type token for a HashMap of String to String, the shape of the revision metadata JSON. It
 * holds a service reference.
 */
package com.sollato.tablet.cloudcenter;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class MetaDataTypeToken extends TypeToken<HashMap<String, String>> {

    final DataService service;

    MetaDataTypeToken(DataService service) {
        this.service = service;
    }
}
