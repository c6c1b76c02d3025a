/*
 * Plain holder for one related-app link string, given at construction.
 */
package com.sybetro.model;

public class Model_RelatedApp {

    public String strAppLnk;

    public Model_RelatedApp(String strAppLnk) {
        this.strAppLnk = strAppLnk;

    }
}
