/*
 * Declares enabling, showing, hiding and visibility-query operations for a playback controller.
 */
package io.vov.vitamio.widget;

public interface Controller {

    public abstract void setEnabled(boolean enabled);

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

}
