package com.obvelin.engage.interfaces;

/**
 * The participation sheet as seen by its selection adapters and by ParticipationAPI.
 */
public interface IParticipation {

    void setSubmitParticipationVisible(boolean visible);

    /**
     * Called once the media are uploaded, with their URLs in upload order.
     */
    void submitParticipation(String[] mediaItemUrls);

    void setProgressbarVisibilty(boolean visible);

    void showMessage(String message);

    void updateMediaCount(boolean isImage);
}
