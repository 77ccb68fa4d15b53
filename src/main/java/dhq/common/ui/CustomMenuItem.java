/*
 * Mutable holder filled and read only through its getters and setters; a new item starts with id
 * 0, a null caption and image resource id 0.
 */
package dhq.common.ui;

/** An entry of a custom popup menu: id, caption and icon. */
public class CustomMenuItem {
    private int id;
    private String caption;
    private int imageResourceId;

    /**
     * Takes no arguments; every field is filled afterwards through its setter.
     */
    public CustomMenuItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
