/*
 * Base URLs for each server environment. getUrl returns the system property "ilit.url." plus the
 * constant's name (for example ilit.url.QA) when it is set, otherwise the built-in value.
 */
package com.dranonix.ilit.utility;

public enum URLType {

    QA("https://qa.example/webapi/"),
    DEV("http://203.0.113.10/WebAPI/"),
    PROD("https://prod.example/webapi/"),
    SSO("https://sso.example/wayf/?service=http://203.0.113.10/webclient/sso.html"),
    INT("http://203.0.113.20/webapi/"),
    STAGE("##HOST_URL##/WebAPI/");

    private String url;

    URLType(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return System.getProperty("ilit.url." + name(), url);
    }
}
