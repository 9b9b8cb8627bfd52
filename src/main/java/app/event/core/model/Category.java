/*
 * Holds a directory category's id and display name; CategoryAdapter shows the name through
 * getCatName.
 */
package app.event.core.model;

/**
 * One directory category. hasSubCategory and cat3 are not stored.
 */
public class Category {

    private String catId;

    private String catName;

    public Category(String catId, String catName, String hasSubCategory, String cat3) {
        this.catId = catId;
        this.catName = catName;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }
}
