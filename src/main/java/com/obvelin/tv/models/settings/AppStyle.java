package com.obvelin.tv.models.settings;

/**
 * The "Styling" block of the settings (AppSettings.Styling). No field of it is read by the app.
 */
public class AppStyle {
}
