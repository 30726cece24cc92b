package galvetro.cardsnacks.screens.pageeditor;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Shader builders for ObjectShadowView, kept in Java so the int colour constructors are the ones
 * chosen. Both fade from the centre colour to the outer colour and clamp beyond their ends.
 */
public final class PageEditorViewKotlinIssues {

    private PageEditorViewKotlinIssues() {
    }

    /**
     * A band from (x0, y0) to (x1, y1) with the centre colour in its middle and the outer colour at
     * both ends.
     */
    public static LinearGradient buildLinearGradient(float x0, float y0, float x1, float y1,
                                                     int centerColor, int outerColor) {
        return new LinearGradient(x0, y0, x1, y1, new int[]{outerColor, centerColor, outerColor},
                null, Shader.TileMode.CLAMP);
    }

    /**
     * The centre colour at (x, y), fading to the outer colour at radius.
     */
    public static RadialGradient buildRadialGradient(float x, float y, float radius,
                                                     int centerColor, int outerColor) {
        return new RadialGradient(x, y, radius, centerColor, outerColor, Shader.TileMode.CLAMP);
    }
}
