/*
 * Serializable pair of two strings; the no-argument constructor leaves both null, the other sets
 * both.
 */
package com.obvelin.tv.models.settings;

import java.io.Serializable;

public class AnalyticsSettings implements Serializable {

    public AnalyticsSettings() {
    }

    public String ContentGroup;
    public String SourceSpec;

    public AnalyticsSettings(String contentGroup, String sourceSpec) {
        ContentGroup = contentGroup;
        SourceSpec = sourceSpec;
    }
}
