/*
 * Public fields only, read and written directly, with no logic.
 */
package com.fensator.mobile.tuportal.model;

public class Version {
    public String version;
    public String url;
    public String description;
    public boolean required;
}
