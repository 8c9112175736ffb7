package app.network;

import app.model.Track;

/** What the download queue asks of the app: the stream link of a track that has none. */
public interface ServiceProvider {
    /** Sets the track's stream link; returns null on success, else the error text. */
    String resolveStream(Track track, int tryNum);
}
