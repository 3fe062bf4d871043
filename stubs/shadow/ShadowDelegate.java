/*
 * Stand-in for the Material Components library's shadow view delegate (package-private in the
 * served AAR): what the FAB implementation in app/fab hands its shadow padding to.
 */
package shadow;

public interface ShadowDelegate {
    void setShadowPadding(int left, int top, int right, int bottom);
}
