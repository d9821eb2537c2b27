/*
 * One selectable server location; a null selection means no chosen country.
 */
package com.bradaza.caketube.pojo;

public class ServerItem {
    private String country;

    public String getCountry() {
        return country;
    }
}
