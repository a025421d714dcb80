/*
 * Callback contract for the start, end and cancel events of an animation, each with no arguments.
 */
package app.compat;

public interface AnimatorListener {
    void onAnimationCancel();

    void onAnimationEnd();

    void onAnimationStart();
}
