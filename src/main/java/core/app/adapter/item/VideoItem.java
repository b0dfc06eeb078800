package core.app.adapter.item;

/**
 * A post's video: its link, title as description and last played position.
 */
public class VideoItem extends LinkItem {
    private long lastPosition;

    public VideoItem() {
        setViewType(1220);
    }

    public long getLastPosition() {
        return lastPosition;
    }
}
