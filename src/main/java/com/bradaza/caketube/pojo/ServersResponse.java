/*
 * Country list answer, kept in the order the server chooser shows.
 */
package com.bradaza.caketube.pojo;

import java.util.List;

public class ServersResponse extends Response {
    private List<ServerItem> countries;

    public List<ServerItem> getCountries() {
        return countries;
    }
}
