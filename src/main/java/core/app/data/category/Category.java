/*
 * Carries a category's id and title between screens as a Parcelable: writeToParcel writes the id
 * and then the title, and CREATOR rebuilds the object from them.
 */
package core.app.data.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post category, handed to the saved-posts screen as the "category" extra.
 */
public class Category implements Parcelable {
    private String id;
    private String title;

    public Category(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first read is the id and matches the
            // write order; reordering either side would swap the two fields.
            return new Category(in.readString(), in.readString());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
