package core.app.adapter.item;

import core.app.data.base.FlexItem;

/**
 * An image link of a post's detail; two items with the same link are equal.
 */
public class LinkItem extends FlexItem {
    private String link;

    public LinkItem() {
        super(1610);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LinkItem && link != null && link.equals(((LinkItem) o).link);
    }

    @Override
    public int hashCode() {
        return link == null ? 0 : link.hashCode();
    }
}
