/*
 * Serializable holder for a post's type code, display name and analytics settings.
 */
package com.obvelin.tv.models.post;

import com.obvelin.tv.models.settings.AnalyticsSettings;

import java.io.Serializable;

public class PostType implements Serializable {

    public String Code;

    public String Name;

    public AnalyticsSettings SeoSettings;
}
