/*
 * Lets a screen set the toolbar's alpha and title and request an orientation from its host.
 */
package app.document.lists;

public interface ActivityHost {
    void setToolbarAlpha(float alpha);

    void requestOrientation(int orientation);

    void setToolbarTitle(String title);
}
