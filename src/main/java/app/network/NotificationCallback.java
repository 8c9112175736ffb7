package app.network;

import java.io.File;

import app.model.Track;

/** Told how each download goes. */
public interface NotificationCallback {
    void onTrackProgress(Track track, int percent);

    /** file is null and error holds the text when the download failed. */
    void onTrackFinished(Track track, File file, String error);
}
