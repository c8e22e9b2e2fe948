package util;

import java.awt.Color;

/**
 * A colour with the helpers the painting needs: each robot's own steady colour, and see-through
 * copies.
 */
public class ColorX extends Color {
    public ColorX(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }

    // The hue comes from the name, so a robot keeps its colour through the battle.
    public static ColorX GetRobotColor(String name) {
        final Color color = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.8f, 1f);
        return new ColorX(color.getRed(), color.getGreen(), color.getBlue(), 255);
    }

    public static ColorX withOpacity(Color color, float opacity) {
        return new ColorX(color.getRed(), color.getGreen(), color.getBlue(), Math.round(opacity * 255));
    }
}
